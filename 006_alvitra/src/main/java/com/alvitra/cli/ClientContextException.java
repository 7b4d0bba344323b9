package com.alvitra.cli;

/**
 * Thrown when the client context fails to shut down.
 */
public class ClientContextException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClientContextException(String message, Throwable cause) {
        super(message, cause);
    }
}
