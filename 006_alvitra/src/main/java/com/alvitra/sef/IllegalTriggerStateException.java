package com.alvitra.sef;

/**
 * An event trigger asked for what its state does not allow.
 */
public class IllegalTriggerStateException extends RuntimeException {
    public IllegalTriggerStateException(String message) {
        super(message);
    }
}
