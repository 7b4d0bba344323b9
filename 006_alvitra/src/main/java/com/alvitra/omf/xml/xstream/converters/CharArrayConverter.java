/*
 * Single-value converter that turns a char[] into a String of the same characters and back again.
 */
package com.alvitra.omf.xml.xstream.converters;

import com.alvitra.omf.xml.xstream.converters.basic.AbstractSingleValueConverter;

public class CharArrayConverter extends AbstractSingleValueConverter implements SingleValueConverter {

    public boolean canConvert(Class type) {
        // The match is exact, so Character[] is not handled.
        return char[].class.equals(type);
    }

    public Object fromString(String str) {
        return str.toCharArray();
    }

    public String toString(Object obj) {
        return new String((char[])obj);
    }
}
