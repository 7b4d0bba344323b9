/*
 * Carries the outcome of a replication request: ok defaults to true, and the other fields stay
 * null or zero until their setters fill them.
 */
package com.alvitra.ds.replication;

import com.alvitra.sdo.rowset.RowSet;

/**
 * The answer to a replication request: ok, or an error with its code and message, and what was
 * asked for.
 */
public class ReplicationResponse {
    private boolean ok;
    private ReplicationErrorCode errorCode;
    private String errorMessage;
    private ReplicationSourceInfo replicationSourceInfo;
    private ReplicaInfo replicaInfo;
    private long sourceTableSchemaChangeTimestamp;
    private long replicationId;
    private Throwable exception;
    private RowSet rowSet;

    /**
     * Delegates to ReplicationResponse(true), so a new response reads as successful until it is
     * marked otherwise.
     */
    public ReplicationResponse() {
        this(true);
    }

    public ReplicationResponse(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Sets ok to false together with the code and message, and is the only setter that changes ok
     * after construction; setErrorMessage alone leaves ok as it was, so a response can be ok yet
     * carry a message.
     */
    public void setErrorStateAndMessage(ReplicationErrorCode errorCode, String errorMessage) {
        this.ok = false;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public void setReplicationSourceInfo(ReplicationSourceInfo replicationSourceInfo) {
        this.replicationSourceInfo = replicationSourceInfo;
    }

    public void setReplicaInfo(ReplicaInfo replicaInfo) {
        this.replicaInfo = replicaInfo;
    }

    public void setSourceTableSchemaChangeTimestamp(long sourceTableSchemaChangeTimestamp) {
        this.sourceTableSchemaChangeTimestamp = sourceTableSchemaChangeTimestamp;
    }

    public void setReplicationId(long replicationId) {
        this.replicationId = replicationId;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setRowSet(RowSet rowSet) {
        this.rowSet = rowSet;
    }
}
