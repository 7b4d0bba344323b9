package com.alvitra.ds.persist.index;

import com.alvitra.ds.NameManager;

/**
 * An index of a table: its name, its columns (by position) and whether its keys are unique.
 */
public class Index {
    private final NameManager.ObjectName name;
    private final int[] columns;
    private final boolean unique;

    public Index(NameManager.ObjectName name, int[] columns, boolean unique) {
        this.name = name;
        this.columns = columns;
        this.unique = unique;
    }

    public NameManager.ObjectName getObjectName() {
        return name;
    }

    public int[] getColumns() {
        return columns;
    }

    public boolean isUnique() {
        return unique;
    }
}
