package com.alvitra.sef.network.http.server.dropbox;

import java.io.FileNotFoundException;

/**
 * A drop-box request that failed, with the HTTP status it is answered with (500 unless set; 404 for a missing file).
 */
public class DropBoxException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private int status = 500;

    public DropBoxException(String message) {
        super(message);
    }

    /** A missing file as the cause is answered 404. */
    public DropBoxException(String message, Throwable cause) {
        super(message, cause);
        if (cause instanceof FileNotFoundException) {
            status = 404;
        }
    }

    public DropBoxException status(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }
}
