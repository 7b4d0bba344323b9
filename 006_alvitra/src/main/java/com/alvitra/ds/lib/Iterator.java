package com.alvitra.ds.lib;

/**
 * An iterator over the dataspace engine's own collections.
 */
public interface Iterator {
    boolean hasNext();

    Object next();
}
