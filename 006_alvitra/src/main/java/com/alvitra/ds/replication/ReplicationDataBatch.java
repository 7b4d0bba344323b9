package com.alvitra.ds.replication;

/**
 * Rows a source sends to a replica in one message.
 */
public class ReplicationDataBatch {
}
