/*
 * Gives the one process-wide factory of opaque events. The base class loads its single OpaqueEvent
 * prototype, filed under that event's id, and its one semantic type at the first request.
 */
package com.alvitra.sdo.event;

import com.alvitra.repository.types.SemanticType;
import com.alvitra.sdo.IAbstractDatagramFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The factory of Opaque datagrams.
 */
public class OpaqueDatagramFactory extends IAbstractDatagramFactory {
    private static OpaqueDatagramFactory instance;

    protected OpaqueDatagramFactory() {
        super("OpaqueDatagramFactory", "event");
    }

    public static synchronized OpaqueDatagramFactory getInstance() {
        if (instance == null) {
            instance = new OpaqueDatagramFactory();
        }
        return instance;
    }

    @Override
    protected void addDatagramEntries() {
        addDatagramEntry(new OpaqueEvent(), "Opaque event.");
    }

    /**
     * Builds a new list on each call. The base class keys types by name, so newEventInstance
     * accepts only OpaqueEvent.
     */
    @Override
    public List<SemanticType> getSupportedTypes() {
        List<SemanticType> types = new ArrayList<>();
        addSemanticType(OpaqueEvent.class, "Opaque event.", types);
        return types;
    }
}
