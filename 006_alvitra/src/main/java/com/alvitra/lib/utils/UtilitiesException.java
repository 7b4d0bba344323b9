package com.alvitra.lib.utils;

/**
 * A failure of one of the file utilities.
 */
public class UtilitiesException extends Exception {
    private static final long serialVersionUID = 1L;

    public UtilitiesException(String message, Throwable cause) {
        super(message, cause);
    }
}
