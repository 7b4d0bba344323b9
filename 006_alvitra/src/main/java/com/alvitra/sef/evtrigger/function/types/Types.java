/*
 * Lists the value types of event definitions, each under its written name and an optional second
 * spelling. For example, INT is written "int" or "integer".
 */
package com.alvitra.sef.evtrigger.function.types;

/**
 * The value types of event definitions, by the names (and aliases) they are written with.
 */
public enum Types {
    BYTE("byte"),
    SHORT("short"),
    INT("int", "integer"),
    LONG("long"),
    FLOAT("float"),
    DOUBLE("double"),
    BIGDECIMAL("bigdecimal", "decimal"),
    BIGINT("biginteger", "bigint"),
    BOOLEAN("boolean"),
    STRING("string"),
    DATE("date"),
    SQL_DATE("sqldate"),
    SQL_TIMESTAMP("sqltimestamp");

    private final String name;
    private final String alias;

    /**
     * Types given one name get a null alias, so getAlias returns null for LONG, STRING and the
     * others without one.
     */
    Types(String name) {
        this(name, null);
    }

    Types(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
