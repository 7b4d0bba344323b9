package com.alvitra.omf.mf.admin;

import com.alvitra.sdo.AnnotationManager;

/**
 * The object mediation (serialization) services of a context: its serializer factories by
 * notation name, and its annotation manager.
 */
public interface ObjectMediationFactoryManager {

    /** The serializer factory of that notation ("XSerializer", "JSerializer", "JSONSerializer"), or null. */
    Object lookupSerializerFactory(String name);

    AnnotationManager getAnnotationManager();
}
