package com.alvitra.ds;

/**
 * An error of a dataspace statement or object, reported to the statement's caller.
 */
public class DataspaceException extends RuntimeException {
    public DataspaceException(String message) {
        super(message);
    }
}
