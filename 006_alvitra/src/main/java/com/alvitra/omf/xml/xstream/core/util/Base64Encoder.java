package com.alvitra.omf.xml.xstream.core.util;

/**
 * Base64 text of bytes; hands on to XStream's encoder.
 */
public class Base64Encoder extends com.thoughtworks.xstream.core.util.Base64Encoder {
}
