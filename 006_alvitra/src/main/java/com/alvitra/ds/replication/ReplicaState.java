package com.alvitra.ds.replication;

/**
 * The state of a replica.
 */
public enum ReplicaState {
    INACTIVE,
    FAILURE,
    STOPPED,
    EVICTED
}
