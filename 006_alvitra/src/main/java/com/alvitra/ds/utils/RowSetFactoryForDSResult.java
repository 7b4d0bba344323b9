/*
 * Copies a dataspace result into one row set, returned as a one-element list. createRowSets first
 * builds row metadata from the result's column names and JDBC types, mapped through sqlType, then
 * walks the result's navigator with next and copies each row's column values, by index, into the
 * set.
 */
package com.alvitra.ds.utils;

import com.alvitra.ds.result.Result;
import com.alvitra.ds.session.Session;
import com.alvitra.lib.utils.SQLType;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sdo.rowset.RowSet;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the rows of a dataspace result into row sets for clients.
 */
public class RowSetFactoryForDSResult {

    public List<RowSet> createRowSets(Session session, Result result) throws Exception {
        // The navigator's size is passed to the metadata constructor; the columns themselves are
        // added one by one in the loop below, in the result's column order.
        RowMetaData meta = new RowMetaData(result.navigator.getSize());
        for (int i = 0; i < result.getColumnNames().length; i++) {
            meta.addColumn(result.getColumnNames()[i], sqlType(result.getColumnTypes()[i]), true);
        }
        RowSet rowSet = new RowSet(meta);
        // next() advances the navigator, so the loop reads from its current position to its end; a
        // result with no rows gives a row set with columns but no rows.
        while (result.navigator.next()) {
            Object[] row = new Object[result.getColumnNames().length];
            for (int i = 0; i < row.length; i++) {
                row[i] = result.navigator.getCurrent(i);
            }
            rowSet.addToRowSet(row);
        }
        List<RowSet> rowSets = new ArrayList<>();
        rowSets.add(rowSet);
        return rowSets;
    }

    /** A JDBC type under the same name, else OBJECT. */
    private static SQLType sqlType(JDBCType type) {
        try {
            // A JDBC type with no SQLType constant of the same name makes valueOf throw, and that
            // column is typed OBJECT.
            return SQLType.valueOf(type.name());
        } catch (IllegalArgumentException other) {
            return SQLType.OBJECT;
        }
    }
}
