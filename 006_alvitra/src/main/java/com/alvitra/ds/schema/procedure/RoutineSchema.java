package com.alvitra.ds.schema.procedure;

import com.alvitra.ds.schema.SchemaObject;

/**
 * A function of a dataspace with its routines.
 */
public abstract class RoutineSchema implements SchemaObject {
    public RplScript[] routines;
}
