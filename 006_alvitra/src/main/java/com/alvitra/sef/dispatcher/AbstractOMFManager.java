package com.alvitra.sef.dispatcher;

import com.alvitra.Trace;
import com.alvitra.omf.java.JSerializerFactory;
import com.alvitra.omf.java.SerialSchema;
import com.alvitra.omf.json.JSONSerializerFactory;
import com.alvitra.omf.mf.admin.ObjectMediationFactoryManager;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.sdo.AnnotationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The base of a context's OMF manager: started, it registers the serializer factories of the
 * three notations under their names; shut down, it drops them.
 */
public abstract class AbstractOMFManager implements ObjectMediationFactoryManager {
    private final Map<String, Object> serializerFactories = new ConcurrentHashMap<>();
    private final AnnotationManager annotationManager = new AnnotationManager();
    private final Map<String, SerialSchema> serialSchemas = new ConcurrentHashMap<>();

    public void start() {
        serializerFactories.put("XSerializer", XSerializerFactory.getInstance());
        serializerFactories.put("JSerializer", JSerializerFactory.getInstance());
        serializerFactories.put("JSONSerializer", JSONSerializerFactory.getInstance());
        Trace.logInfo(this, "OMF Manager started.");
    }

    public void shutdown() {
        serializerFactories.clear();
        Trace.logInfo(this, "OMF Manager shut down.");
    }

    @Override
    public Object lookupSerializerFactory(String name) {
        return serializerFactories.get(name);
    }

    @Override
    public AnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    /** Keeps the serial schema of a class's serial version. */
    public void addSerialSchema(String fqname, long suid, SerialSchema schema) {
        serialSchemas.put(fqname + "#" + suid, schema);
    }

    /** The serial schema kept for the class's serial version, or null. */
    public SerialSchema getSerialSchema(String fqname, long suid) {
        return serialSchemas.get(fqname + "#" + suid);
    }

    public void clearSerialSchemas() {
        serialSchemas.clear();
    }
}
