package com.alvitra.ds.schema.server;

import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.session.Session;

/**
 * A server a dataspace defines and runs.
 */
public interface ServerObject extends SchemaObject {
    void open(Session session);

    void stopServerWithoutStateUpdate(Session session);
}
