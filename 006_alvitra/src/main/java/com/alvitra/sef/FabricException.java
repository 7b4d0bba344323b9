package com.alvitra.sef;

/**
 * A failure of a fabric component.
 */
public class FabricException extends Exception {
    public FabricException(String message) {
        super(message);
    }

    public FabricException(String message, Throwable cause) {
        super(message, cause);
    }
}
