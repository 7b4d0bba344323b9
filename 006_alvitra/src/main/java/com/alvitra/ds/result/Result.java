/*
 * An immutable outcome of a statement, built only through the three static factories because the
 * constructor is private.
 */
package com.alvitra.ds.result;

import com.alvitra.ds.navigator.RowSetNavigatorClient;

import java.sql.JDBCType;
import java.sql.SQLException;

/**
 * What a statement gives back: its rows, an update count or the error it raised.
 */
public class Result {
    /**
     * Public and also returned by getNavigator; both give the same object, so its read position is
     * shared by every reader.
     */
    public final RowSetNavigatorClient navigator;
    private final String[] columnNames;
    private final JDBCType[] columnTypes;
    private final int updateCount;
    private final SQLException exception;

    private Result(RowSetNavigatorClient navigator, String[] columnNames, JDBCType[] columnTypes, int updateCount, SQLException exception) {
        this.navigator = navigator;
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
        this.updateCount = updateCount;
        this.exception = exception;
    }

    public static Result newDataResult(String[] columnNames, JDBCType[] columnTypes, RowSetNavigatorClient navigator) {
        return new Result(navigator, columnNames, columnTypes, 0, null);
    }

    public static Result newUpdateCountResult(int count) {
        // Non-data results get an empty navigator and zero-length column arrays, never null, so
        // navigator.next() returns false instead of throwing.
        return new Result(new RowSetNavigatorClient(), new String[0], new JDBCType[0], count, null);
    }

    public static Result newErrorResult(SQLException exception) {
        return new Result(new RowSetNavigatorClient(), new String[0], new JDBCType[0], 0, exception);
    }

    public RowSetNavigatorClient getNavigator() {
        return navigator;
    }

    public boolean isError() {
        return exception != null;
    }

    public boolean isData() {
        // A data result needs no exception and at least one column name; newDataResult with an
        // empty columnNames array therefore reports false, as do update-count and error results.
        return exception == null && columnNames.length > 0;
    }

    public SQLException getException() {
        return exception;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public JDBCType[] getColumnTypes() {
        return columnTypes;
    }
}
