package com.alvitra.lib.timer;

/**
 * A timer that cannot be created or started.
 */
public class FabricTimerException extends Exception {
    public FabricTimerException(String message) {
        super(message);
    }
}
