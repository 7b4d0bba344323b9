package com.alvitra.ds.types;

import com.alvitra.ds.NameManager;

/**
 * What makes a type a named user type (a domain, or a facets type): its name and kind.
 */
public class UserTypeModifier {
    final NameManager.ObjectName name;
    final int schemaObjectType;
    final Type dataType;

    public UserTypeModifier(NameManager.ObjectName name, int type, Type dataType) {
        this.name = name;
        this.schemaObjectType = type;
        this.dataType = dataType;
    }
}
