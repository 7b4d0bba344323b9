package com.alvitra.omf.serializer;

import com.alvitra.omf.mf.admin.ObjectMediationAliasManager;
import com.alvitra.sef.dispatcher.AbstractOMFManager;

/**
 * The base of a serializer factory of a context: the OMF manager it registers with (it keeps the
 * serial schemas) and the alias manager its serializers write short names by.
 */
public abstract class AbstractSerializerFactory {
    protected final AbstractOMFManager omfManager;
    protected final ObjectMediationAliasManager omfAliasManager;

    protected AbstractSerializerFactory(AbstractOMFManager omfManager, ObjectMediationAliasManager omfAliasManager) {
        this.omfManager = omfManager;
        this.omfAliasManager = omfAliasManager;
    }
}
