/*
 * A plain holder filled by setters, with no getters in this class; each field keeps its Java
 * default until set. Lists, maps and the primaryKey array are stored as passed, not copied, so a
 * caller that changes them afterwards changes this info too.
 */
package com.alvitra.ds.replication;

import com.alvitra.cli.ds.CollectionType;
import com.alvitra.sef.enums.EventScope;
import java.util.List;
import java.util.Map;

/**
 * What a replication source tells its replicas about itself.
 */
public class ReplicationSourceInfo {
    /**
     * The setters line up with ReplicationSource's abstract getters (version, ids, settings,
     * replicas, event scope, trigger names, errors, metrics), so each of those values can be moved
     * across with one setter.
     */
    private CollectionType sourceCollectionType;
    private String sql;
    private List<SimpleColumnDescriptor> columnList;
    private int[] primaryKey;
    private boolean enabled;
    /**
     * rollbackOnFailure and sync also exist inside replicationSourceSettings; the two copies are
     * set by separate setters and nothing here keeps them equal, so a writer must give both the
     * same values.
     */
    private boolean rollbackOnFailure;
    private boolean sync;
    private int version;
    /**
     * replicationId and committedReplicationId are separate long values that stay 0 until their
     * setters run; they mirror ReplicationSource's getReplicationId and getCommittedReplicationId.
     */
    private long replicationId;
    private long committedReplicationId;
    /**
     * Holds the settings object itself; to keep it apart from the source's live settings, pass a
     * copy made with the ReplicationSourceSettings copy constructor.
     */
    private ReplicationSource.ReplicationSourceSettings replicationSourceSettings;
    private ReplicationQueue.ReplicationQueueSettings replicationQueueSettings;
    private List<ReplicaInfo> listReplicas;
    private EventScope eventScope;
    private List<String> rollbackTriggerNames;
    private List<String> replicationErrors;
    private Map<String, ReplicationDeliveryMetrics.ReplicaMetricsReportFacet> replicaMetricsReportMap;
    private ReplicationSourceMetrics.ReplicationSourceMetricsReportFacet replicationSourceMetricsReport;

    public void setSourceCollectionType(CollectionType sourceCollectionType) {
        this.sourceCollectionType = sourceCollectionType;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setColumnList(List<SimpleColumnDescriptor> columnList) {
        this.columnList = columnList;
    }

    public void setPrimaryKey(int[] primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRollbackOnFailure(boolean rollbackOnFailure) {
        this.rollbackOnFailure = rollbackOnFailure;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setReplicationId(long replicationId) {
        this.replicationId = replicationId;
    }

    public void setCommittedReplicationId(long committedReplicationId) {
        this.committedReplicationId = committedReplicationId;
    }

    public void setReplicationSourceSettings(ReplicationSource.ReplicationSourceSettings replicationSourceSettings) {
        this.replicationSourceSettings = replicationSourceSettings;
    }

    public void setReplicationQueueSettings(ReplicationQueue.ReplicationQueueSettings replicationQueueSettings) {
        this.replicationQueueSettings = replicationQueueSettings;
    }

    public void setListReplicas(List<ReplicaInfo> listReplicas) {
        this.listReplicas = listReplicas;
    }

    public void setEventScope(EventScope eventScope) {
        this.eventScope = eventScope;
    }

    public void setRollbackTriggerNames(List<String> rollbackTriggerNames) {
        this.rollbackTriggerNames = rollbackTriggerNames;
    }

    public void setReplicationErrors(List<String> replicationErrors) {
        this.replicationErrors = replicationErrors;
    }

    public void setReplicaMetricsReportMap(Map<String, ReplicationDeliveryMetrics.ReplicaMetricsReportFacet> replicaMetricsReportMap) {
        this.replicaMetricsReportMap = replicaMetricsReportMap;
    }

    public void setReplicationSourceMetricsReport(ReplicationSourceMetrics.ReplicationSourceMetricsReportFacet replicationSourceMetricsReport) {
        this.replicationSourceMetricsReport = replicationSourceMetricsReport;
    }
}
