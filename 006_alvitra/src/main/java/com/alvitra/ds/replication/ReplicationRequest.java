/*
 * A mutable message for replication calls: the constructor fixes which RequestType it is, and
 * every other field starts at its Java default (null, false or zero) until a setter assigns it, so
 * receivers must treat unset values as absent. One type carries many operations, and which fields
 * matter depends on the operation.
 */
package com.alvitra.ds.replication;

import com.alvitra.ds.session.Session;

/**
 * A request between a replication source and its replicas, or of a client to either.
 */
public class ReplicationRequest {
    private ReplicationEntityName replicaEntityName;
    private String sourceName;
    /**
     * Holds a reference to the caller's Session; this class neither copies nor closes it.
     */
    private Session session;
    private boolean withMetrics;
    private boolean async;
    private boolean rollbackOnFailure;
    private ReplicaState replicaState;
    private boolean suspended;
    private String sql;
    /**
     * Zero until set; together with fetchSize and append it matches the timeout, fetchSize and
     * append parameters of ReplicationTarget.doMaterialize.
     */
    private long requestTimeout;
    private int fetchSize;
    private boolean append;
    /**
     * Final and set only by the constructor, so a request's kind cannot change after it is built.
     */
    private final RequestType operation;

    /**
     * What a replication request asks for.
     */
    public enum RequestType {
        /**
         * Enum ordinals follow this declaration order, so inserting a constant shifts the ordinals
         * of every constant after it.
         */
        GET_SOURCE_DEFINITION,
        CHECK_REPLICA_IS_PAIRED_WITH_SOURCE,
        GET_SOURCE_REPLICATION_ID,
        ADD_REPLICA_TO_SOURCE,
        REPLICA_STATE_CHANGED,
        REPLICA_DETACHED,
        REPLICA_REMOVED,
        SOURCE_FOR_REPLICA_IS_UPDATED,
        UPDATE_REPLICA_PARAMS,
        GET_REPLICA_INFO,
        CHECK_REPLICA_EXISTS,
        SQL_REQUEST,
        MATERIALIZE_REQUEST,
        START_MATERIALIZATION
    }

    public ReplicationRequest(RequestType operation) {
        this.operation = operation;
    }

    public RequestType getOperation() {
        return operation;
    }

    public ReplicationEntityName getReplicaEntityName() {
        return replicaEntityName;
    }

    public void setReplicaEntityName(ReplicationEntityName replicaEntityName) {
        this.replicaEntityName = replicaEntityName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public boolean isWithMetrics() {
        return withMetrics;
    }

    public boolean isAsync() {
        return async;
    }

    public boolean isRollbackOnFailure() {
        return rollbackOnFailure;
    }

    public void setRollbackOnFailure(boolean rollbackOnFailure) {
        this.rollbackOnFailure = rollbackOnFailure;
    }

    public ReplicaState getReplicaState() {
        return replicaState;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(long requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }
}
