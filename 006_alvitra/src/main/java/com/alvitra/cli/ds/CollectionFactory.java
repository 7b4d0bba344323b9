package com.alvitra.cli.ds;

/**
 * Makes the collections of one type in a dataspace.
 */
public interface CollectionFactory {
}
