package com.alvitra.omf.xml.xstream.converters;

/**
 * A converter between an object and the text of one XML value; the framework's name for
 * XStream's interface.
 */
public interface SingleValueConverter extends com.thoughtworks.xstream.converters.SingleValueConverter {
}
