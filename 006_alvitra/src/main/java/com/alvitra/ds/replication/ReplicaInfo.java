package com.alvitra.ds.replication;

/**
 * What is known of a replica: its name, and whether it no longer exists.
 */
public class ReplicaInfo {
    private final ReplicationEntityName replicaEntityName;
    private final boolean notExists;

    public ReplicaInfo(ReplicationEntityName replicaEntityName, boolean notExists) {
        this.replicaEntityName = replicaEntityName;
        this.notExists = notExists;
    }
}
