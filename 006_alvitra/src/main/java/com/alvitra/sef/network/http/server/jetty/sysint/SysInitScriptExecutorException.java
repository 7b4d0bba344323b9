package com.alvitra.sef.network.http.server.jetty.sysint;

/**
 * A statement of a SysInit script that failed, or a script that could not be run.
 */
public class SysInitScriptExecutorException extends Exception {
    private static final long serialVersionUID = 1L;

    public SysInitScriptExecutorException(String message, Exception cause) {
        super(cause == null || cause.getMessage() == null ? message : message + " " + cause.getMessage(), cause);
    }
}
