package com.alvitra.ds.lib;

/**
 * A set that keeps its elements in the order they were added: the SQL engine's own.
 */
public class OrderedHashSet<E> extends org.hsqldb.lib.OrderedHashSet<E> {
}
