package com.alvitra.omf.xsd;

/**
 * An XML schema type that cannot be used as asked.
 */
public class XsdException extends Exception {
    public XsdException(String message) {
        super(message);
    }
}
