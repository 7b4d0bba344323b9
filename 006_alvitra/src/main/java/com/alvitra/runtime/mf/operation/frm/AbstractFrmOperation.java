package com.alvitra.runtime.mf.operation.frm;

import com.alvitra.omf.xml.XSerializer;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sef.dispatcher.AbstractOperation;

/**
 * An operation on Fabric Resource Modules. Their manifest is kept as XML.
 */
public abstract class AbstractFrmOperation<T extends SLCallable> extends AbstractOperation<T> {
    private static final String SERIALIZER_NAME = "frm";

    /** The serializer of the modules' manifests. */
    protected XSerializer getSerializer() {
        XSerializer serializer = XSerializerFactory.getInstance().lookupSerializer(SERIALIZER_NAME);
        return serializer != null ? serializer : XSerializerFactory.getInstance().createSerializer(SERIALIZER_NAME);
    }
}
