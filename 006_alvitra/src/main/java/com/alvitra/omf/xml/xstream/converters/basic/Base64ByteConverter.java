/*
 * Single-value converter for a primitive byte, stored as the Base64 text of a one-element array.
 */
package com.alvitra.omf.xml.xstream.converters.basic;

import com.alvitra.omf.xml.xstream.converters.SingleValueConverter;
import com.alvitra.omf.xml.xstream.core.util.Base64Encoder;

public class Base64ByteConverter extends AbstractSingleValueConverter implements SingleValueConverter {

    private static final Base64Encoder base64 = new Base64Encoder();

    public boolean canConvert(Class type) {
        return byte.class.equals(type);
    }

    public Object fromString(String str) {
        // Only the first decoded byte is kept and any further bytes are ignored; input that
        // decodes to nothing throws ArrayIndexOutOfBoundsException.
        return base64.decode(str)[0];
    }

    public String toString(Object obj) {
        // obj must be a Byte, which unboxes into a one-element array before encoding.
        return base64.encode(new byte[] {(Byte)obj});
    }
}
