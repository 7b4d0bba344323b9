/*
 * Passes a dataspace's log messages to Trace, with this logger named as their source.
 */
package com.alvitra.ds;

import com.alvitra.Logger;
import com.alvitra.Trace;

/**
 * The log of a dataspace's events.
 */
public class DataspaceLogger implements Logger {

    public void logWarningEvent(String message, Exception exception) {
        // A warning is written at error level with the exception appended by string concatenation,
        // so a null exception prints as "message: null".
        Trace.logError(this, message + ": " + exception);
    }

    @Override
    public void logDebug(String message) {
        Trace.logDebug(this, message);
    }

    @Override
    public void logInfo(String message) {
        Trace.logInfo(this, message);
    }

    @Override
    public void logError(String message) {
        Trace.logError(this, message);
    }
}
