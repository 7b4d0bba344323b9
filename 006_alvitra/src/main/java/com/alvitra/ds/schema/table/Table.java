package com.alvitra.ds.schema.table;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.lib.HashMappedList;
import com.alvitra.ds.schema.column.ColumnSchema;

/**
 * A table of a dataspace: its columns in order, its primary key and when its definition last
 * changed.
 */
public class Table {
    private final NameManager.ObjectName name;
    public final HashMappedList columnList = new HashMappedList();
    public long tableSchemaChangeTimestamp;
    private final int[] primaryKey = new int[0];

    public Table(NameManager.ObjectName name) {
        this.name = name;
    }

    public NameManager.ObjectName getObjectName() {
        return name;
    }

    public int[] getPrimaryKey() {
        return primaryKey;
    }
}
