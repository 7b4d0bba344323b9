package com.alvitra.ds.schema.timer;

import com.alvitra.ds.schema.SchemaObject;

/**
 * A timer of a dataspace.
 */
public interface TimerObject extends SchemaObject {
}
