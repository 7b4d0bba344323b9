package com.alvitra.ds.schema.event;

import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.session.Session;

/**
 * An actor of a dataspace: code that acts on events once enabled.
 */
public interface Actor extends SchemaObject {
    boolean isAutoEnable();

    void enable(Session session);

    void disable();
}
