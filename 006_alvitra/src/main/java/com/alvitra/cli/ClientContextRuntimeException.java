package com.alvitra.cli;

/**
 * Thrown when the client context cannot be created or started.
 */
public class ClientContextRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ClientContextRuntimeException(String message) {
        super(message);
    }

    public ClientContextRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
