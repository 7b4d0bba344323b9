package com.alvitra.ds.schema.collection;

import com.alvitra.ds.session.Session;

/**
 * A collection's metadata, read on a session of its dataspace.
 */
public class CollectionMetaDataImpl implements CollectionMetaData {
    private final Collection collection;
    private final Session session;

    public CollectionMetaDataImpl(Collection collection, Session session) {
        this.collection = collection;
        this.session = session;
    }
}
