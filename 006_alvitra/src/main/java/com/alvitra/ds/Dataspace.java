package com.alvitra.ds;

import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.sef.FabricNamingException;
import com.alvitra.sef.enums.EventScope;

/**
 * A dataspace of a store, of any type; what it holds is defined in it by its sessions.
 */
public class Dataspace extends AbstractDataspace {

    public Dataspace(NameManager.ObjectName name, DataspaceType type, EventScope scope, Grantee owner, DataspaceStore store)
            throws FabricNamingException {
        super(name, type, scope, owner, store);
    }
}
