package com.alvitra.cli.ds;

/**
 * A collection of a dataspace as its clients see it.
 */
public interface DataCollection {
}
