package com.alvitra.sdo.operation;

/**
 * A command that does not fit the syntax of its operation.
 */
public class ParsingException extends Exception {
    public static final String INVALID_OPERATION_SYNTAX = "Invalid operation syntax: ";

    public ParsingException(String message) {
        super(INVALID_OPERATION_SYNTAX + message);
    }
}
