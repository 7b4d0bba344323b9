package com.alvitra.ds.replication;

/**
 * The kinds of statement a replication unit carries.
 */
public enum ReplicationOperationType {
    INSERT, DELETE, UPDATE, TRUNCATE, TRANSACTION, BATCH, SQL, OTHER
}
