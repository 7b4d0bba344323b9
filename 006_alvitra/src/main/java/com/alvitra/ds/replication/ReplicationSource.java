/*
 * An abstract base for the sending end of replication: a subclass opens and closes the source with
 * a session, reports its ids, settings, queue, replicas and metrics, and handles replica requests
 * such as pairing checks, adding, attaching and detaching. Its getters cover the values that
 * ReplicationSourceInfo has setters for.
 */
package com.alvitra.ds.replication;

import com.alvitra.ds.schema.collection.Collection;
import com.alvitra.ds.session.Session;
import com.alvitra.sef.enums.EventScope;

import java.util.List;
import java.util.Map;

/**
 * The replication source of a collection: the changes it sends to the collection's replicas.
 */
public abstract class ReplicationSource {
    /**
     * Volatile, so a change made by one thread is seen by other threads reading it without a lock;
     * the field is public and is written directly.
     */
    public volatile boolean opened;

    /**
     * How a source replicates: synchronously or not, and whether a failed replica rolls the
     * source's transaction back.
     */
    public static class ReplicationSourceSettings {
        public boolean rollbackOnFailure;
        public boolean sync;

        /**
         * Copies both flags from the given settings, so later changes to either object do not
         * reach the other; a null argument throws NullPointerException.
         */
        public ReplicationSourceSettings(ReplicationSourceSettings settings) {
            this.rollbackOnFailure = settings.rollbackOnFailure;
            this.sync = settings.sync;
        }
    }

    public abstract void open(Session session);

    public abstract void close(Session session);

    public abstract Collection getCollection();

    public abstract ReplicationEntityName getReplicationEntityName();

    public abstract boolean isEnabled();

    public abstract int getVersion();

    /**
     * Two ids are kept apart here and in getCommittedReplicationId, matching the two fields that
     * ReplicationSourceInfo stores.
     */
    public abstract long getReplicationId();

    public abstract long getCommittedReplicationId();

    public abstract ReplicationSourceSettings getReplicationSourceSettings();

    public abstract ReplicationQueue getReplicationQueue();

    public abstract ReplicationQueue.ReplicationQueueSettings getReplicationQueueSettings();

    public abstract List<ReplicaInfo> listReplicas(Session session);

    public abstract EventScope getEventScope();

    public abstract List<String> listRollbackTriggerNames();

    public abstract List<String> getReplicationErrors();

    public abstract Map<String, ReplicationDeliveryMetrics.ReplicaMetricsReportFacet> getReplicaMetricsReportMap();

    public abstract ReplicationSourceMetrics.ReplicationSourceMetricsReportFacet getReplicationSourceMetricsReport();

    public abstract void sendSourceUpdatedForPairedReplicas(Session session);

    public abstract void checkSourceReplicas(Session session);

    public abstract ReplicaInfo checkReplicaIsPairedWithSource(ReplicationRequest request);

    public abstract void addReplicaToSource(ReplicationRequest request);

    public abstract void attachOrUpdateReplica(ReplicationRequest request);

    public abstract void detachReplica(ReplicationRequest request, boolean removed);
}
