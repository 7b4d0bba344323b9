package com.alvitra.ds.schema;

import com.alvitra.ds.lib.Iterator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dataspaces of a store and the objects defined in them, found by dataspace, kind (the
 * object type code) and name.
 */
public class SchemaManager {
    private final Map<String, DataspaceSchema> dataspaces = new ConcurrentHashMap<>();

    public void addDataspace(DataspaceSchema dataspace) {
        dataspaces.put(dataspace.getName(), dataspace);
    }

    public void removeDataspace(String dataspaceName) {
        dataspaces.remove(dataspaceName);
    }

    public DataspaceSchema findSchema(String dataspaceName) {
        return dataspaces.get(dataspaceName);
    }

    public Iterator dataspaceObjectIterator(String dataspaceName, int type) {
        DataspaceSchema dataspace = dataspaces.get(dataspaceName);
        return (dataspace != null ? dataspace.getObjectSet(type) : new SchemaObjectSet()).map.values().iterator();
    }

    /**
     * @return the object, or null when the dataspace has no object of that kind and name.
     */
    public SchemaObject getSchemaObject(String name, String dataspaceName, int type) {
        return findSchemaObject(name, dataspaceName, type);
    }

    public SchemaObject findSchemaObject(String name, String dataspaceName, int type) {
        DataspaceSchema dataspace = dataspaces.get(dataspaceName);
        return dataspace != null ? (SchemaObject) dataspace.getObjectSet(type).map.get(name) : null;
    }
}
