package com.alvitra.sef.scheduler;

/**
 * A scheduler failure with its error code.
 */
public class SchedulerException extends Exception {
    private final int errorCode;

    public SchedulerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
