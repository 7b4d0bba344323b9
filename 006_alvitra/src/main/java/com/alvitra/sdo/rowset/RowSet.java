package com.alvitra.sdo.rowset;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of rows that an operation answers with, laid out by its meta data; rows are numbered
 * from 1.
 */
public class RowSet implements Serializable {
    private final RowMetaData meta;
    private final List<Row> rows;

    public RowSet(RowMetaData meta) {
        this.meta = meta;
        this.rows = new ArrayList<>(meta.getCapacity());
    }

    public RowMetaData getMeta() {
        return meta;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Row getRowAt(int index) throws SQLException {
        if (index < 1 || index > rows.size()) {
            throw new SQLException("Row " + index + " is out of 1.." + rows.size() + ".");
        }
        return rows.get(index - 1);
    }

    /** A new empty row of this layout, not yet in the set. */
    public Row newRow() throws SQLException {
        return new Row(meta.getColumnCount());
    }

    public void addToRowSet(Row row) throws SQLException {
        rows.add(row);
    }

    /** Adds a row of the values, one a column. */
    public void addToRowSet(Object[] values) throws SQLException, RowException {
        Row row = newRow();
        row.setRawData(values);
        addToRowSet(row);
    }
}
