package com.alvitra;

/**
 * A log that a component writes its own records to.
 */
public interface Logger {
    void logDebug(String msg);

    void logInfo(String msg);

    void logError(String msg);
}
