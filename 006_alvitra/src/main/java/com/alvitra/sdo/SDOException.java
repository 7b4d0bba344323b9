package com.alvitra.sdo;

/**
 * A failure of a structured data object or of its factories.
 */
public class SDOException extends Exception {
    private static final long serialVersionUID = 1L;

    public SDOException(String message) {
        super(message);
    }
}
