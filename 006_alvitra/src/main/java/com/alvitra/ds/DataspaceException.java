package com.alvitra.ds;

/**
 * An error of a dataspace statement or object, reported to the statement's caller.
 */
public class DataspaceException extends RuntimeException {
    public DataspaceException(String message) {
        super(message);
    }

    public DataspaceException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataspaceException(Throwable cause) {
        super(cause);
    }
}
