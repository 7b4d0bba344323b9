package com.alvitra.ds.replication;

/**
 * The definition of the rows a replica receives.
 */
public class ReplicationMetaSchema {
}
