package com.alvitra.sdo.rowset;

import com.alvitra.lib.utils.SQLType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The layout of rows: their columns in order (numbered from 1), the key columns, whether rows
 * carry an id, and the number of rows room is first made for.
 */
public class RowMetaData implements Serializable {
    private final int capacity;
    private boolean rowIdEnabled;
    private int[] keyColumnsIndices = new int[0];
    private final List<ColumnDescriptor> columns = new ArrayList<>();

    public RowMetaData() {
        this(16);
    }

    public RowMetaData(int capacity) {
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    public void enableRowId(boolean rowIdEnabled) {
        this.rowIdEnabled = rowIdEnabled;
    }

    public boolean isRowIdEnabled() {
        return rowIdEnabled;
    }

    public int[] getKeyColumnsIndices() {
        return keyColumnsIndices;
    }

    public void setKeyColumnsIndices(int[] keyColumnsIndices) {
        this.keyColumnsIndices = keyColumnsIndices;
    }

    /** Adds a column; a name already used is refused. */
    public void addColumn(String name, SQLType type, boolean nullable) throws MetaDataException {
        for (ColumnDescriptor column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                throw new MetaDataException("Column '" + name + "' already exists.");
            }
        }
        columns.add(new ColumnDescriptor(name, type, nullable));
    }

    public int getColumnCount() {
        return columns.size();
    }

    public Iterator<ColumnDescriptor> iterator() throws MetaDataException {
        return columns.iterator();
    }
}
