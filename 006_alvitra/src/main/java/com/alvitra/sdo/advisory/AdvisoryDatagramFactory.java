/*
 * Gives the one process-wide factory of advisory events. The base class loads its single
 * AdvisoryEvent prototype, filed under that event's id, and its one semantic type, named
 * AdvisoryEvent, at the first request.
 */
package com.alvitra.sdo.advisory;

import com.alvitra.repository.types.SemanticType;
import com.alvitra.sdo.IAbstractDatagramFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The factory of Advisory datagrams.
 */
public class AdvisoryDatagramFactory extends IAbstractDatagramFactory {
    private static AdvisoryDatagramFactory instance;

    protected AdvisoryDatagramFactory() {
        super("AdvisoryDatagramFactory", "event");
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AdvisoryDatagramFactory getInstance() {
        if (instance == null) {
            instance = new AdvisoryDatagramFactory();
        }
        return instance;
    }

    @Override
    protected void addDatagramEntries() {
        addDatagramEntry(new AdvisoryEvent(), "Advisory event.");
    }

    @Override
    public List<SemanticType> getSupportedTypes() {
        List<SemanticType> types = new ArrayList<>();
        addSemanticType(AdvisoryEvent.class, "Advisory event.", types);
        return types;
    }
}
