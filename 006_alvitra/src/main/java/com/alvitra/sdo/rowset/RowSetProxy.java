package com.alvitra.sdo.rowset;

import java.sql.SQLException;

/**
 * A row set that holds the first rows of a larger result kept on the server under its id, with
 * the number of rows fetched at a time.
 */
public class RowSetProxy extends RowSet {
    private long id;
    private int fetchSize;
    private boolean scrollable;

    public RowSetProxy(RowMetaData meta) {
        super(meta);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) throws SQLException {
        this.fetchSize = fetchSize;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setIsScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
