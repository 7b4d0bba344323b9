package com.alvitra.slex.slang;

/**
 * Thrown when an SL session cannot be opened or used.
 */
public class SLSessionException extends Exception {
    private static final long serialVersionUID = 1L;

    public SLSessionException(String message) {
        super(message);
    }
}
