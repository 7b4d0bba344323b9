package com.alvitra.sdo.rowset;

/**
 * A row of a {@link RowArray}.
 */
public class DataRow extends Row {
    DataRow(int columnCount) {
        super(columnCount);
    }
}
