package com.alvitra.ds.range;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.navigator.RangeIterator;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.schema.table.Table;
import com.alvitra.ds.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a table a statement ranges over, with the columns it uses.
 */
public class RangeVariable {
    private final Table table;
    private final List<Integer> usedColumns = new ArrayList<>();

    /**
     * The alias, column list, column names and compile context of a statement's range are not
     * needed to range over a whole table; null for each.
     */
    public RangeVariable(Table table, String alias, List<String> columnList, String[] columnNameList, Object compileContext) {
        this.table = table;
    }

    public void addColumn(int column) {
        usedColumns.add(column);
    }

    public RangeIterator getIterator(Session session) {
        Result result = session.executeDirectStatement("SELECT * FROM " + table.getObjectName().getSchemaQualifiedStatementName());
        if (result.isError()) {
            throw new DataspaceException("Reading table " + table.getObjectName().getSchemaQualifiedStatementName() + " failed.", result.getException());
        }
        return new RangeIterator(result.navigator);
    }
}
