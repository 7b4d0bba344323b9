package com.alvitra.sef.network.http.server.dropbox;

/**
 * A drop-box request that failed.
 */
public class DropBoxException extends Exception {
    private static final long serialVersionUID = 1L;

    public DropBoxException(String message) {
        super(message);
    }
}
