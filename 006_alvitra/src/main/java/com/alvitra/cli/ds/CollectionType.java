package com.alvitra.cli.ds;

/**
 * The kinds of collection a dataspace holds.
 */
public enum CollectionType {
    TABLE,
    JOURNAL_FILE_QUEUE,
    JOURNAL_FILE_TABLE
}
