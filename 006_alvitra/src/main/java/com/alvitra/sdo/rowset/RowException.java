package com.alvitra.sdo.rowset;

/**
 * Data that does not fit its row.
 */
public class RowException extends Exception {
    public RowException(String message) {
        super(message);
    }
}
