package com.alvitra.sdo;

/**
 * An object known by a name.
 */
public interface NamedObject {
    String getName();
}
