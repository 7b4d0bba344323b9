package com.alvitra.lib.utils;

import java.io.IOException;

/**
 * A failure of one of the file utilities.
 */
public class UtilitiesException extends IOException {
    private static final long serialVersionUID = 1L;

    public UtilitiesException(String message, Throwable cause) {
        super(message, cause);
    }
}
