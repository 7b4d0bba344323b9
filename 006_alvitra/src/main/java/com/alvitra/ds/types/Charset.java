package com.alvitra.ds.types;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.schema.SchemaObject;

/**
 * A character set, as a dataspace keeps it among its objects.
 */
public class Charset implements SchemaObject {
    private final NameManager.ObjectName name;

    public Charset(NameManager.ObjectName name) {
        this.name = name;
    }

    @Override
    public NameManager.ObjectName getObjectName() {
        return name;
    }
}
