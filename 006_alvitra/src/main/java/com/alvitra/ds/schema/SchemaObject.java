package com.alvitra.ds.schema;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.state.DataspaceStateHolder;

/**
 * An object defined in a dataspace: a collection, trigger, function, actor, server, timer...
 */
public interface SchemaObject {
    NameManager.ObjectName getObjectName();

    DataspaceStateHolder aggregateObjectStateHolder();

    void recompileObject(Session session);
}
