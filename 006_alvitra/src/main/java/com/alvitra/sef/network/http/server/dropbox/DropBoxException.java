package com.alvitra.sef.network.http.server.dropbox;

/**
 * A drop-box request that failed, with the HTTP status it is answered with (500 unless set).
 */
public class DropBoxException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private int status = 500;

    public DropBoxException(String message) {
        super(message);
    }

    public DropBoxException(String message, Throwable cause) {
        super(message, cause);
    }

    public DropBoxException status(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }
}
