/*
 * Single-value converter that writes a byte[] as one Base64 string and reads it back. The
 * Base64Encoder that does the conversion is shared.
 */
package com.alvitra.omf.xml.xstream.converters;

import com.alvitra.omf.xml.xstream.converters.basic.AbstractSingleValueConverter;
import com.alvitra.omf.xml.xstream.core.util.Base64Encoder;

/**
 * 
 * Converts a byte[] to a Base64 string.
 * 
 */
public class ByteArrayConverter extends AbstractSingleValueConverter implements SingleValueConverter {

    /**
     * One encoder instance is shared by all converters of this class and used for both directions.
     */
    private static final Base64Encoder base64 = new Base64Encoder();

    public boolean canConvert(Class type) {
        // Only byte[] matches exactly, so Byte[] and other arrays are rejected.
        return byte[].class.equals(type);
    }

    public Object fromString(String str) {
        return base64.decode(str);
    }

    public String toString(Object obj) {
        return base64.encode((byte[])obj);
    }
}
