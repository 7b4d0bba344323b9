package com.alvitra.ds.range;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.navigator.RangeIterator;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.schema.table.Table;
import com.alvitra.ds.session.Session;

import java.util.List;

/**
 * The rows of a table a statement ranges over.
 */
public class RangeVariable {
    private final Table table;

    /**
     * The alias, column list, column names and compile context of a statement's range are not
     * needed to range over a whole table; null for each.
     */
    public RangeVariable(Table table, String alias, List<String> columnList, String[] columnNameList, Object compileContext) {
        this.table = table;
    }

    /** The iterator gives whole rows, so the columns a statement uses need no keeping. */
    public void addColumn(int column) {
    }

    public RangeIterator getIterator(Session session) {
        Result result = session.executeDirectStatement("SELECT * FROM " + table.getObjectName().getSchemaQualifiedStatementName());
        if (result.isError()) {
            throw new DataspaceException("Reading table " + table.getObjectName().getSchemaQualifiedStatementName() + " failed.", result.getException());
        }
        return new RangeIterator(result.navigator);
    }
}
