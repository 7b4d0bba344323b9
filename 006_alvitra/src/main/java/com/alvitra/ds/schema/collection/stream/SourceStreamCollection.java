package com.alvitra.ds.schema.collection.stream;

import com.alvitra.ds.schema.collection.AbstractCollection;
import com.alvitra.ds.session.Session;

/**
 * A collection filled by a running source stream.
 */
public abstract class SourceStreamCollection extends AbstractCollection {
    public abstract void stop(Session session);
}
