package com.alvitra.sdo.rowset;

import java.io.Serializable;

/**
 * One row of values, one a column, read by column number from 1.
 */
public class Row implements Serializable {
    private final int columnCount;
    private Object[] data;

    Row(int columnCount) {
        this.columnCount = columnCount;
        this.data = new Object[columnCount];
    }

    /** Takes the values of all columns; a count other than the row's is refused. */
    public void setRawData(Object[] data) throws RowException {
        if (data.length != columnCount) {
            throw new RowException("Row has " + columnCount + " columns, " + data.length + " values given.");
        }
        this.data = data;
    }

    public Object getColumn(int column) throws RowException {
        if (column < 1 || column > columnCount) {
            throw new RowException("Column " + column + " is out of 1.." + columnCount + ".");
        }
        return data[column - 1];
    }
}
