/*
 * Maps event ids to suppliers in one shared instance built eagerly. createEvent returns whatever
 * the registered supplier gives, so a call yields a new event only if the supplier makes one.
 */
package com.alvitra.sdo.event;

import com.alvitra.sdo.EventDatagram;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Creates events by event id from the kinds registered with it.
 */
public class EventDatagramFactory {
    private static final EventDatagramFactory INSTANCE = new EventDatagramFactory();

    private final Map<String, Supplier<? extends EventDatagram>> kinds = new ConcurrentHashMap<>();

    public static EventDatagramFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Registering an id again replaces its supplier. A null id or supplier throws
     * NullPointerException from the map.
     */
    public void register(String eventId, Supplier<? extends EventDatagram> kind) {
        kinds.put(eventId, kind);
    }

    public EventDatagram createEvent(String eventId) {
        Supplier<? extends EventDatagram> kind = kinds.get(eventId);
        if (kind == null) {
            throw new IllegalArgumentException("Unknown event id '" + eventId + "'.");
        }
        return kind.get();
    }
}
