package com.alvitra.ds.replication;

/**
 * A failed replication request, with the code of its cause.
 */
public class ReplicationException extends RuntimeException {
    private ReplicationErrorCode code;

    public ReplicationException(ReplicationErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public ReplicationErrorCode getCode() {
        return code;
    }

    public void setCode(ReplicationErrorCode code) {
        this.code = code;
    }
}
