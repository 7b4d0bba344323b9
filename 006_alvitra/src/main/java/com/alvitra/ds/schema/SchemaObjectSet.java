package com.alvitra.ds.schema;

import com.alvitra.ds.lib.HashMappedList;

/**
 * The objects of one kind in a dataspace, by name.
 */
public class SchemaObjectSet {
    public final HashMappedList map = new HashMappedList();

    public void add(SchemaObject object) {
        map.put(object.getObjectName().name, object);
    }
}
