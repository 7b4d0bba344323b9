package com.alvitra.ds.trigger;

import com.alvitra.ds.schema.SchemaObject;

/**
 * A trigger defined in a dataspace.
 */
public abstract class TriggerDef implements SchemaObject {
}
