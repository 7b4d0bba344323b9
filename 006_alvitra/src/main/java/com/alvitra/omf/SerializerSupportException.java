package com.alvitra.omf;

/**
 * A serializer could not be set up for a type.
 */
public class SerializerSupportException extends Exception {
    private static final long serialVersionUID = 1L;

    public SerializerSupportException(String message) {
        super(message);
    }
}
