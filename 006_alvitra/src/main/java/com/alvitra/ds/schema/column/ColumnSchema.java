/*
 * Holds a column's name and SQL type, which Table reads to index columns by name and to write its
 * CREATE TABLE column list.
 */
package com.alvitra.ds.schema.column;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.types.Type;

/**
 * A column of a table: its name and SQL type.
 */
public class ColumnSchema {
    private final String name;
    public final Type dataType;

    public ColumnSchema(String name, Type dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getNameString() {
        return name;
    }

    public NameManager.ObjectName getObjectName() {
        // Makes a new name on each call from the column name alone.
        return new NameManager.ObjectName(name, null, null);
    }

    public Type getDataType() {
        return dataType;
    }
}
