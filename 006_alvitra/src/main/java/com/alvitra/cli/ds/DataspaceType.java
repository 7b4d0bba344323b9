package com.alvitra.cli.ds;

/**
 * The kinds of dataspace.
 */
public enum DataspaceType {
    TSPACE, QSPACE, FSPACE, HSPACE, USPACE
}
