package com.alvitra.sdo.rowset;

/**
 * A row layout that cannot be built as asked.
 */
public class MetaDataException extends Exception {
    public MetaDataException(String message) {
        super(message);
    }
}
