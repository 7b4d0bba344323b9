package com.alvitra.omf.xml.xstream.converters.basic;

/**
 * Base of the single value converters; hands on to XStream's.
 */
public abstract class AbstractSingleValueConverter extends com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter {
}
