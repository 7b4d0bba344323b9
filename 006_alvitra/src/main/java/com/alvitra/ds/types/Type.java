package com.alvitra.ds.types;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.schema.SchemaObject;

/**
 * The SQL type of a dataspace column or value: its type code (java.sql.Types, or the dataspace's
 * own codes) and its name as written in SQL. A named user type (a domain) has its name in its
 * user type modifier.
 */
public class Type implements SchemaObject {
    public final int typeCode;
    private final String name;
    public UserTypeModifier userTypeModifier;

    public Type(int typeCode, String name) {
        this.typeCode = typeCode;
        this.name = name;
    }

    /** The SQL engine's definition of a predefined type of that code, precision and scale. */
    static String definition(int typeCode, long precision, int scale) {
        return org.hsqldb.types.Type.getType(typeCode, null, null, precision, scale).getDefinition();
    }

    public String getNameString() {
        return name;
    }

    /** The type as written in a column definition. */
    public String getDefinition() {
        return name;
    }

    /** The name of a user type; a predefined type has none. */
    @Override
    public NameManager.ObjectName getObjectName() {
        return userTypeModifier == null ? null : userTypeModifier.name;
    }
}
