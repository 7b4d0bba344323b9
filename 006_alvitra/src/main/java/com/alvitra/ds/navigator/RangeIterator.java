/*
 * A thin wrapper that forwards each call to a RowSetNavigatorClient; getCurrent is valid only
 * after next returned true, since before that, or past the last row, the row index is out of
 * range.
 */
package com.alvitra.ds.navigator;

/**
 * Reads the rows of a range one after another.
 */
public class RangeIterator {
    private final RowSetNavigatorClient rows;

    public RangeIterator(RowSetNavigatorClient rows) {
        this.rows = rows;
    }

    public boolean next() {
        return rows.next();
    }

    public Object[] getCurrent() {
        return rows.getCurrent();
    }

    public Object getCurrent(int column) {
        return rows.getCurrent(column);
    }

    public void release() {
    }
}
