package com.alvitra.ds.schema.procedure;

import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.session.Session;

/**
 * A routine of a function, written in the dataspace's script language.
 */
public interface RplScript extends SchemaObject {
    void open(Session session);

    void close();
}
