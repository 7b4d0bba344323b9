package com.alvitra.ds;

import com.alvitra.cli.ds.CollectionFactory;
import com.alvitra.cli.ds.CollectionType;
import com.alvitra.sef.dataspace.DataspaceComponentException;

import java.util.List;

/**
 * Makes the factory for each type of collection a dataspace can hold. No collection type here
 * has a factory, so none is listed and asking for one fails.
 */
public class CollectionFactoryFactory {

    public List<CollectionType> listCollectionTypes() {
        return List.of();
    }

    public CollectionFactory instantiateCollectionFactory(CollectionType type, AbstractDataspace dataspace)
            throws DataspaceComponentException {
        throw new DataspaceComponentException(2001, "No collection factory for type " + type + ".", null);
    }
}
