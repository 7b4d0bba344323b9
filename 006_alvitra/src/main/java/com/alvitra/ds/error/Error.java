package com.alvitra.ds.error;

import com.alvitra.ds.DataspaceException;
import org.hsqldb.HsqlException;

/**
 * The errors of dataspace statements, by the SQL engine's error codes and messages.
 */
public final class Error {

    /** The error of that code, its message followed by the added text (e.g. the rejected name). */
    public static DataspaceException error(int code, String add) {
        HsqlException error = org.hsqldb.error.Error.error(code, add);
        return new DataspaceException(error.getMessage(), error);
    }
}
