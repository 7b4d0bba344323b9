package com.alvitra.omf.xml.xstream.converters;

/**
 * A value that an XML converter cannot convert; the framework's name for XStream's exception.
 */
public class ConversionException extends com.thoughtworks.xstream.converters.ConversionException {

    public ConversionException(String message) {
        super(message);
    }
}
