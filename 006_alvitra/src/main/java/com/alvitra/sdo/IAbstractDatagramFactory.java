package com.alvitra.sdo;

import com.alvitra.repository.types.SemanticType;
import com.alvitra.sdo.mf.admin.DatagramFactoryException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the datagram factories: a factory knows its prototypes (one datagram of each kind,
 * with its event id) and the semantic types it supports (a type name is the simple name of the
 * datagram class), and makes new datagrams of them. Both are loaded at the first request.
 */
public abstract class IAbstractDatagramFactory {
    private final String name;
    private final Map<String, EventDatagram> prototypes = new LinkedHashMap<>();
    private final Map<String, SemanticType> types = new LinkedHashMap<>();
    private boolean loaded;

    /**
     * @param name the factory's name
     * @param ancestorType the family all its datagrams belong to
     */
    protected IAbstractDatagramFactory(String name, String ancestorType) {
        this.name = name;
    }

    /** Registers the factory's prototypes through {@link #addDatagramEntry}. */
    protected abstract void addDatagramEntries();

    /** The semantic types the factory supports. */
    public abstract List<SemanticType> getSupportedTypes();

    /** @param description what the kind is; its semantic type carries it */
    protected void addDatagramEntry(EventDatagram prototype, String description) {
        prototypes.put(prototype.getEventId(), prototype);
    }

    protected void addSemanticType(Class<?> type, String description, List<SemanticType> list) {
        SemanticType semanticType = new SemanticType(type.getSimpleName(), type.getName());
        semanticType.setDescription(description);
        list.add(semanticType);
    }

    protected void loadRegisteredPrototypes() throws DatagramFactoryException, SDOException {
        addDatagramEntries();
    }

    protected void addSupportedTypes() throws DatagramFactoryException {
        getSupportedTypes().forEach(type -> types.put(type.getTypeName(), type));
    }

    private synchronized void load() throws DatagramFactoryException {
        if (!loaded) {
            try {
                loadRegisteredPrototypes();
            } catch (DatagramFactoryException exception) {
                throw exception;
            } catch (SDOException exception) {
                throw new DatagramFactoryException(exception.getMessage());
            }
            addSupportedTypes();
            loaded = true;
        }
    }

    /** A new datagram of the type, with empty content. */
    public EventDatagram newEventInstance(SemanticType type) throws DatagramFactoryException {
        return newEventInstance(type.getTypeName());
    }

    /** A new datagram of the type of that name, with empty content. */
    public EventDatagram newEventInstance(String typeName) throws DatagramFactoryException {
        load();
        SemanticType type = types.get(typeName);
        if (type == null) {
            throw new DatagramFactoryException("Type " + typeName + " is not supported by " + name + ".");
        }
        try {
            return (EventDatagram) Class.forName(type.getClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException exception) {
            throw new DatagramFactoryException("Type " + typeName + " cannot be instantiated: " + exception);
        }
    }

    /** A new datagram of the same type as the given one. */
    public EventDatagram newEventInstanceFrom(ImmutableEventDatagram eventDatagram) throws DatagramFactoryException {
        return newEventInstance(eventDatagram.getClass().getSimpleName());
    }

    /** A copy of the prototype of that event id. */
    public EventDatagram newEventInstanceFrom(String eventId) throws DatagramFactoryException {
        load();
        EventDatagram prototype = prototypes.get(eventId);
        if (prototype == null) {
            throw new DatagramFactoryException("No prototype of event " + eventId + " in " + name + ".");
        }
        return prototype.clone();
    }

    /** A new event of that event id: a copy of its prototype. */
    public EventDatagram createEvent(String eventId) throws DatagramFactoryException {
        return newEventInstanceFrom(eventId);
    }
}
