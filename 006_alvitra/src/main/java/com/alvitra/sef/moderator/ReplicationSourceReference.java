package com.alvitra.sef.moderator;

/**
 * The node-wide reference to a replication source.
 */
public class ReplicationSourceReference {
}
