package com.alvitra.ds;

import com.alvitra.Trace;

/**
 * The log of a dataspace's events.
 */
public class DataspaceLogger {

    public void logWarningEvent(String message, Exception exception) {
        Trace.logError(this, message + ": " + exception);
    }
}
