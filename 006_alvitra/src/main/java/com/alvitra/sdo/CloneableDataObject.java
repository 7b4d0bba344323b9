package com.alvitra.sdo;

import java.io.Serializable;

/**
 * A data object that can be copied field by field.
 */
public abstract class CloneableDataObject implements Cloneable, Serializable {

    /**
     * The version of this object's layout; 0 unless a subclass keeps one.
     */
    public long getSerialVersionUID() {
        return 0L;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
