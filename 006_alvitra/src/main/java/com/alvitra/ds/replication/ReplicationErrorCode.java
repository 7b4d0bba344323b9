package com.alvitra.ds.replication;

/**
 * Why a replication request failed.
 */
public enum ReplicationErrorCode {
    UNDEFINED, SOURCE_COLLECTION_NOT_FOUND, SOURCE_NOT_FOUND, SOURCE_NOT_OPENED
}
