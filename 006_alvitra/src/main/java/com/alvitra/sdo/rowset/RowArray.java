/*
 * Keeps rows of one layout in insertion order; the list first makes room for the layout's
 * capacity.
 */
package com.alvitra.sdo.rowset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of one layout kept in an array, in the order they were added.
 */
public class RowArray implements Serializable {
    private final RowMetaData meta;
    private final List<DataRow> rows;

    public RowArray(RowMetaData meta) {
        this.meta = meta;
        this.rows = new ArrayList<>(meta.getCapacity());
    }

    public RowMetaData getMetaData() {
        return meta;
    }

    /**
     * Sizes the row by the column count at call time but does not add it, so addRow must follow.
     */
    public DataRow newRow() throws RowException {
        return new DataRow(meta.getColumnCount());
    }

    public void addRow(DataRow row) {
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    /**
     * Returns the list's own iterator, so adding rows while iterating throws
     * ConcurrentModificationException.
     */
    public Iterator<DataRow> iteratorByEntry() {
        return rows.iterator();
    }
}
