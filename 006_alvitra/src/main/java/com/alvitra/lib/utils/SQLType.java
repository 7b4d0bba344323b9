package com.alvitra.lib.utils;

/**
 * The SQL types of row columns.
 */
public enum SQLType {
    BOOLEAN, SMALLINT, INTEGER, BIGINT, DOUBLE, DECIMAL, VARCHAR, DATE, TIME, TIMESTAMP, BLOB, OBJECT
}
