package com.alvitra.ds;

/**
 * The store of a dataspace: its files and its event log.
 */
public class DataspaceStore {
    public final DataspaceLogger dataspaceLogger = new DataspaceLogger();
}
