/*
 * Gives the one process-wide factory of exception events, built on the first getInstance call. Its
 * single ExceptionEvent prototype and its one semantic type, named ExceptionEvent, are loaded by
 * the base class at the first request.
 */
package com.alvitra.sdo.excp;

import com.alvitra.repository.types.SemanticType;
import com.alvitra.sdo.IAbstractDatagramFactory;
import com.alvitra.sdo.event.ExceptionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The factory of Exception datagrams.
 */
public class ExceptionDatagramFactory extends IAbstractDatagramFactory {
    private static ExceptionDatagramFactory instance;

    protected ExceptionDatagramFactory() {
        super("ExceptionDatagramFactory", "event");
    }

    public static synchronized ExceptionDatagramFactory getInstance() {
        if (instance == null) {
            instance = new ExceptionDatagramFactory();
        }
        return instance;
    }

    /**
     * Called by the base class once, at its first load; the prototype is filed under the event id
     * ExceptionEvent returns.
     */
    @Override
    protected void addDatagramEntries() {
        addDatagramEntry(new ExceptionEvent(), "Exception event.");
    }

    @Override
    public List<SemanticType> getSupportedTypes() {
        List<SemanticType> types = new ArrayList<>();
        addSemanticType(ExceptionEvent.class, "Exception event.", types);
        return types;
    }
}
