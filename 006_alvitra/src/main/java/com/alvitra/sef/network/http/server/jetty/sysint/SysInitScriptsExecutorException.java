package com.alvitra.sef.network.http.server.jetty.sysint;

/**
 * A script of the SysInit scripts that could not be read or run: the resource it came from and the cause.
 */
public class SysInitScriptsExecutorException extends Exception {
    private static final long serialVersionUID = 1L;

    public SysInitScriptsExecutorException(String resource, Exception cause) {
        super("Script " + resource + ": " + cause.getMessage(), cause);
    }
}
