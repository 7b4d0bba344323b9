package com.alvitra.ds.replication;

import com.alvitra.ds.types.Type;

/**
 * A column of a replication source: name and type.
 */
public class SimpleColumnDescriptor {
    private final String name;
    private final Type type;

    public SimpleColumnDescriptor(String name, Type type) {
        this.name = name;
        this.type = type;
    }
}
