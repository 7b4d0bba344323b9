package com.alvitra.sdo.operation;

/**
 * An operation a node runs for a command, in the context of type T it is given.
 */
public interface Operation<T> {
}
