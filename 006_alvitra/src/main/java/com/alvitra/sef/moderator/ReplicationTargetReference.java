package com.alvitra.sef.moderator;

/**
 * The node-wide reference to a replica.
 */
public class ReplicationTargetReference {
}
