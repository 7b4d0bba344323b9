package com.alvitra.ds.types;

/**
 * The SQL type of a dataspace column or value: its type code (java.sql.Types, or the dataspace's
 * own codes) and its name as written in SQL.
 */
public class Type {
    public final int typeCode;
    private final String name;

    public Type(int typeCode, String name) {
        this.typeCode = typeCode;
        this.name = name;
    }

    public String getNameString() {
        return name;
    }
}
