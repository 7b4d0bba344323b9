package com.alvitra.ds.replication;

import com.alvitra.ds.session.Session;

/**
 * The changes of a replication source kept until every replica acknowledged them.
 */
public abstract class ReplicationQueue {

    /**
     * How the queue keeps its changes.
     */
    public static class ReplicationQueueSettings {
        public ReplicationQueueSettings(ReplicationQueueSettings settings) {
        }
    }

    /**
     * Deletes the acknowledged changes, all of them when the replication id is null.
     */
    public abstract void deleteAcknowledgedDataFromReplicationQueue(Session session, Long upToReplicationId);

    public abstract long getLastTimeQueueCleaned();
}
