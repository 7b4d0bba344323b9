package com.alvitra.ds.schema.collection;

/**
 * What a client reads of a collection.
 */
public interface CollectionMetaData {
}
