/*
 * Describes one column and does not change. The package-private constructor means only code of
 * this package, such as RowMetaData.addColumn, makes them.
 */
package com.alvitra.sdo.rowset;

import com.alvitra.lib.utils.SQLType;

import java.io.Serializable;

/**
 * The name, type and nullability of one column.
 */
public class ColumnDescriptor implements Serializable {
    private final String name;
    private final SQLType type;
    private final boolean nullable;

    ColumnDescriptor(String name, SQLType type, boolean nullable) {
        this.name = name;
        this.type = type;
        this.nullable = nullable;
    }

    public String getName() {
        return name;
    }

    public SQLType getType() {
        return type;
    }

    public boolean isNullable() {
        return nullable;
    }
}
