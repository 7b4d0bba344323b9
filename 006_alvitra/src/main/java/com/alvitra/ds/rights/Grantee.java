package com.alvitra.ds.rights;

import com.alvitra.ds.NameManager;

/**
 * A user or role that owns dataspace objects and is granted rights on them.
 */
public class Grantee {
    private final NameManager.ObjectName name;

    public Grantee(NameManager.ObjectName name) {
        this.name = name;
    }

    public NameManager.ObjectName getObjectName() {
        return name;
    }
}
