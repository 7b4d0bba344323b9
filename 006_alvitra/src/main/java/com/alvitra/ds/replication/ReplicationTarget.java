/*
 * The abstract replica side of replication, and a SchemaObject: subclasses open it, attach it to
 * or detach it from its source, send state and detach notices, report state and info, and
 * materialize data.
 */
package com.alvitra.ds.replication;

import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.session.Session;

/**
 * A replica: a collection kept as a copy of a replication source's collection.
 */
public abstract class ReplicationTarget implements SchemaObject {

    public abstract void open(Session session);

    public abstract void attachToSource(Session session);

    public abstract void detachFromSource(Session session, boolean close);

    public abstract void attachToSourceMonitor(Session session);

    public abstract void checkReplicaIsPairedWithSourceMonitor(Session session);

    public abstract void sendReplicaDetachedMonitor(Session session);

    public abstract void sendReplicaStateChangedRequestMonitor(Session session, boolean withReplicationId);

    public abstract void updateSyncAndRollbackOnFailure(boolean sync, boolean rollbackOnFailure);

    public abstract ReplicaInfo getReplicaInfo(boolean withMetrics);

    public abstract boolean isSuspended();

    public abstract ReplicaState getState();

    /**
     * fetchSize, timeout and append are the values a ReplicationRequest carries through
     * getFetchSize, getRequestTimeout and isAppend.
     */
    public abstract void doMaterialize(Session session, int fetchSize, long timeout, boolean append);
}
