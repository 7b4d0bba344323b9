package com.alvitra.sdo.excp;

/**
 * A failure of an SQL statement run in a dataspace.
 */
public class DatabaseSQLException extends com.alvitra.sdo.SDOException {
    public DatabaseSQLException(String message) {
        super(message);
    }
}
