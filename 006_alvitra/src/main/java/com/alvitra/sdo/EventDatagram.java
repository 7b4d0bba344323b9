/*
 * Holds one event's identifying strings and two insertion-ordered maps, one of string properties
 * and one of arbitrary objects. clone gives each copy its own maps, so later puts on one do not
 * show in the other, though the map values themselves are shared.
 */
package com.alvitra.sdo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event: its id (what kind of event), group, key and correlation id, and named properties.
 */
public class EventDatagram extends CloneableDataObject implements ImmutableEventDatagram, IAbstractDataEvent {
    /**
     * Protected, with no setter in this class, so only subclasses assign it; until then it is
     * null.
     */
    protected String eventId;
    private String eventGroupId;
    private String eventKey;
    private String correlationId;
    private String contentType;
    private LinkedHashMap<String, String> properties = new LinkedHashMap<>();
    private LinkedHashMap<String, Object> objects = new LinkedHashMap<>();

    @Override
    public String getEventId() {
        return eventId;
    }

    public String getEventGroupId() {
        return eventGroupId;
    }

    public void setEventGroupId(String eventGroupId) {
        this.eventGroupId = eventGroupId;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setEventStringProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getEventStringProperty(String name) {
        return properties.get(name);
    }

    /**
     * A value carried in the event's body, apart from its string properties.
     */
    public void setObject(String name, Object value) {
        objects.put(name, value);
    }

    public Object getObject(String name) {
        return objects.get(name);
    }

    public Map<String, Object> getObjects() {
        // A read-only view, not a copy, so entries added later through setObject show up in it.
        return Collections.unmodifiableMap(objects);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EventDatagram clone() {
        EventDatagram copy = (EventDatagram) super.clone();
        // Without these two lines, super.clone would leave both objects sharing the same maps.
        // HashMap.clone is shallow, so the Object values in objects remain shared.
        copy.properties = (LinkedHashMap<String, String>) properties.clone();
        copy.objects = (LinkedHashMap<String, Object>) objects.clone();
        return copy;
    }

    @Override
    public String toString() {
        // For example, id E1, key k, properties {a=1} and no objects give "E1 key=k {a=1}". A null
        // key is left out, while a null id prints as null.
        return eventId + (eventKey != null ? " key=" + eventKey : "") + " " + properties
                + (objects.isEmpty() ? "" : " " + objects);
    }
}
