package com.alvitra.cli.tlp;

/**
 * A connection to the fabric that cannot be made or used.
 */
public class FabricConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public FabricConnectionException(String message) {
        super(message);
    }
}
