package com.alvitra.sef.factory.connection;

/**
 * The "set fetch size" command of a connection.
 */
public abstract class AbstractSetFetchSizeOperation {
    public static final String description = "Sets the number of rows fetched from the server at a time.";
}
