package com.alvitra.ds.schema.table;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.lib.HashMappedList;
import com.alvitra.ds.persist.index.Index;
import com.alvitra.ds.schema.column.ColumnSchema;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A table of a dataspace: its columns in order, its indexes (the primary one among them) and
 * when its definition last changed. The rows are kept by the store's SQL engine; the indexes are
 * the dataspace's own.
 */
public class Table {
    private final NameManager.ObjectName name;
    private final List<ColumnSchema> columns;
    private final List<Index> indexes;
    private final Index primaryIndex;
    public final HashMappedList columnList = new HashMappedList();
    public long tableSchemaChangeTimestamp = System.currentTimeMillis();

    public Table(NameManager.ObjectName name, List<ColumnSchema> columns, List<Index> indexes, Index primaryIndex) {
        this.name = name;
        this.columns = columns;
        this.indexes = indexes;
        this.primaryIndex = primaryIndex;
        columns.forEach(column -> columnList.put(column.getNameString(), column));
    }

    public NameManager.ObjectName getObjectName() {
        return name;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ColumnSchema getColumn(int index) {
        return columns.get(index);
    }

    public List<Index> getIndexList() {
        return indexes;
    }

    public Index getIndex(String indexName) {
        return indexes.stream().filter(index -> index.getObjectName().name.equals(indexName)).findFirst().orElse(null);
    }

    public Index getPrimaryIndex() {
        return primaryIndex;
    }

    public int[] getPrimaryKey() {
        return primaryIndex != null ? primaryIndex.getColumns() : new int[0];
    }

    /** The statement that makes the table in the store's SQL engine. */
    public String getSQL() {
        return getSQL(name.getSchemaQualifiedStatementName());
    }

    /** The statement that makes a table of these columns under another name. */
    public String getSQL(String tableName) {
        return "CREATE TABLE " + tableName + " ("
                + columns.stream().map(c -> NameManager.quoteNameIfNeeded(c.getNameString()) + " " + c.getDataType().getNameString())
                        .collect(Collectors.joining(", "))
                + ")";
    }
}
