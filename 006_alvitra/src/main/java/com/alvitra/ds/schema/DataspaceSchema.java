/*
 * Models a dataspace as an abstract schema component: a fixed name, type and owner, per-kind sets
 * of the objects defined in it, and a lifecycle run through final init, open and close methods
 * that delegate to overridable do-steps. doInit runs CREATE SCHEMA on the session and, only when
 * that succeeds, registers the dataspace with the store's schema manager; doDestroy removes that
 * registration. Objects live in SchemaObjectSet instances, some reached by kind code through
 * getObjectSet and some held only in dedicated fields. Subclasses supply persistence, event
 * triggers, advisories, and collection and timer metadata.
 */
package com.alvitra.ds.schema;

import com.alvitra.Logger;
import com.alvitra.cli.ds.CollectionType;
import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.NameManager;
import com.alvitra.ds.SqlInvariants;
import com.alvitra.ds.advisory.DataspaceStateAdvisoriesFactory;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.ds.schema.collection.CollectionMetaData;
import com.alvitra.ds.schema.timer.TimerMetaData;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.FacetsSchemaObject;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sef.EventTriggerCompileException;
import com.alvitra.sef.FabricComponent;
import com.alvitra.sef.EventTriggerState;
import com.alvitra.sef.IllegalTriggerStateException;
import com.alvitra.sef.advisories.StateAdvisoryDefinition;
import com.alvitra.sef.dataspace.DataspaceComponentException;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.evtrigger.EventTriggerDefinition;
import com.alvitra.sef.evtrigger.TriggerActionTime;
import com.alvitra.sef.moderator.Moderator;
import com.alvitra.service.osf.config.EventTriggerData;
import com.alvitra.service.osf.config.ServiceConfigurationException;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.SemanticLexiconProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dataspace as the schema of its store: its name, type and owner, the objects defined in it by
 * kind, and its life on the node (init, open, close, destroy), with what the node asks of it as a
 * component.
 */
public abstract class DataspaceSchema implements FabricComponent {

    /** The dataspaces of the store itself. */
    protected static final List<String> systemSchemas = SqlInvariants.SYSTEM_DATASPACES;

    /**
     * Final and set once in the constructor; getName, getFullName and the CREATE SCHEMA statement
     * all read from it.
     */
    protected final NameManager.ObjectName name;
    protected final DataspaceType type;
    protected final Grantee owner;
    /**
     * Read from DataspaceStore while the object is being constructed, so each dataspace holds
     * whatever context the store gave at that moment.
     */
    protected final RuntimeContext context = DataspaceStore.getContext();
    protected boolean isComponent;
    protected EventScope eventScope;
    protected Map<String, EventTriggerDefinition> eventTriggers;
    protected String description;
    protected Logger logger;
    protected SemanticLexiconProcessor lexiconProcessor;
    protected Moderator moderator;
    protected DataspaceStateAdvisoriesFactory advisoriesFactory;
    protected String metasetName;

    /**
     * Must stay declared above the lookup fields below: Java runs field initializers in source
     * order, and the four getObjectSet calls would meet a null map if this came after them.
     */
    private final Map<Integer, SchemaObjectSet> objectSets = new HashMap<>();
    /**
     * These four are the same instances getObjectSet returns for codes 4, 9, 17 and 32, so adding
     * through either path changes one set.
     */
    protected final SchemaObjectSet collectionLookup = getObjectSet(4);
    protected final SchemaObjectSet triggerLookup = getObjectSet(9);
    protected final SchemaObjectSet functionLookup = getObjectSet(17);
    protected final SchemaObjectSet actorLookup = getObjectSet(32);
    /**
     * These five sets are not entered in objectSets, so no code passed to getObjectSet reaches
     * them; getObjectSet with a new code makes a separate empty set instead.
     */
    protected final SchemaObjectSet typeLookup = new SchemaObjectSet();
    protected final SchemaObjectSet charsetLookup = new SchemaObjectSet();
    protected final SchemaObjectSet procedureLookup = new SchemaObjectSet();
    protected final SchemaObjectSet sequenceLookup = new SchemaObjectSet();
    protected final SchemaObjectSet referenceLinkLookup = new SchemaObjectSet();

    /**
     * Only name, type and owner are set here; the lookups and context are already in place from
     * the field initializers, while description, logger, metaset name and the other protected
     * fields stay null or false until a subclass sets them.
     */
    protected DataspaceSchema(NameManager.ObjectName name, DataspaceType type, Grantee owner) {
        this.name = name;
        this.type = type;
        this.owner = owner;
    }

    public NameManager.ObjectName getObjectName() {
        return name;
    }

    @Override
    public String getName() {
        // Returns the bare name field; doInit uses name.getStatementName() when building SQL
        // instead.
        return name.name;
    }

    /** The component type: the dataspace type's name. */
    @Override
    public String getType() {
        return type.name();
    }

    public String getFullName() {
        // Uses the type's string form, where getType uses name(); with type T and name orders the
        // result is T/orders.
        return type + "/" + name.name;
    }

    public String getDescription() {
        return description;
    }

    /** The Metaset (scheduler key-value set) the dataspace is attached to, or null. */
    public String getMetasetName() {
        return metasetName;
    }

    /**
     * The objects of one kind (object type code) defined in this dataspace: 4 collections, 9
     * triggers, 17 functions, 27 servers, 29 replicas, 30 timers, 32 actors.
     */
    public synchronized SchemaObjectSet getObjectSet(int objectType) {
        // computeIfAbsent makes and keeps an empty set on the first request, so repeated calls
        // with one code return one instance and an unknown code never yields null; synchronized
        // stops two threads from racing on the HashMap, which is not thread-safe.
        return objectSets.computeIfAbsent(objectType, t -> new SchemaObjectSet());
    }

    protected abstract String findCurrentOwnerName();

    /**
     * Defines a facets object in this dataspace and keeps its definition in the store's syntax
     * store; a system dataspace takes none.
     */
    public void defineFacets(FacetsSchemaObject facets) {
        // Runs before any set is touched, so a refusal for a system dataspace leaves typeLookup
        // unchanged.
        SqlInvariants.checkSchemaNameNotSystem(getName());
        typeLookup.add(facets);
        // Saved under kind FACETS and the object's short name, together with its SQL text.
        SyntaxStore.saveSyntax(this, "FACETS", facets.getObjectName().name, facets.getSQL());
    }

    /**
     * Final, so every init goes through doInit, and a subclass changes the step by overriding
     * doInit, not init; open and close follow the same pattern.
     */
    public final void init(Session session) {
        doInit(session);
    }

    public final void open(Session session) {
        doOpen(session);
    }

    public final void close(Session session) {
        doClose(session);
    }

    /** Init makes the dataspace known to the store of the session, and its schema in the store's SQL engine. */
    protected void doInit(Session session) {
        // IF NOT EXISTS lets init run again on a store that already has the schema without raising
        // an error; the schema is authorized to DBA.
        Result result = session.executeDirectStatement("CREATE SCHEMA IF NOT EXISTS " + name.getStatementName() + " AUTHORIZATION DBA");
        // Checked before registering, so a failed CREATE leaves the schema manager without this
        // dataspace; the SQL error is kept as the cause.
        if (result.isError()) {
            throw new DataspaceException("Dataspace " + getName() + " cannot be made in its store.", result.getException());
        }
        session.dataspaceStore.schemaManager.addDataspace(this);
    }

    protected void doDestroy(Session session) {
        // Only removes the schema manager's entry under getName(); no statement runs against the
        // SQL engine here.
        session.dataspaceStore.schemaManager.removeDataspace(getName());
    }

    protected abstract void doOpen(Session session);

    protected abstract void doClose(Session session);

    public abstract void persist(Session session);

    /**
     * Sessions from other nodes reach a dataspace through the fabric's session manager, and state
     * advisories through its advisory bindings; a node without the fabric has neither, so these
     * have nothing to create, bind or destroy.
     */
    protected void createSessionManager() {
    }

    protected void destroySessionManager() {
    }

    /**
     * Declares DataspaceComponentException although this body throws nothing, so callers already
     * handle it when an override does throw.
     */
    protected void bindAdvisories() throws DataspaceComponentException {
    }

    /**
     * Compiling checks the trigger is defined in this dataspace.
     */
    protected void compileEventTrigger(String triggerName) throws EventTriggerCompileException {
        // Looks in the trigger set (code 9) under the exact name given; only whether an entry is
        // present is checked, and the entry found is not used further here.
        if (triggerLookup.map.get(triggerName) == null) {
            throw new EventTriggerCompileException("Event trigger '" + triggerName + "' is not defined in dataspace " + getName() + ".");
        }
    }

    public abstract List<String> listEventTriggers();

    public abstract boolean existsEventTrigger(String triggerName);

    public abstract List<StateAdvisoryDefinition> getStateAdvisoryDefinitions();

    public abstract boolean hasEventTriggers();

    public abstract boolean existsActionableEvent(String eventId);

    public abstract boolean hasActionableEvents();

    public abstract List<String> listActionableEvents();

    public abstract EventTriggerDefinition getEventTriggerDefinition(String triggerName) throws ServiceConfigurationException;

    public abstract List<EventTriggerDefinition> getEventTriggerDefinitions();

    public abstract void addEventTrigger(String triggerSyntax) throws ServiceConfigurationException;

    public abstract void alterEventTrigger(String triggerSyntax) throws ServiceConfigurationException;

    public abstract String getEventTriggerSyntax(String triggerName) throws ServiceConfigurationException;

    public abstract EventTriggerData getEventTriggerData(String triggerName) throws ServiceConfigurationException;

    /**
     * Both auto-enable methods declare IllegalTriggerStateException, so callers must handle a
     * trigger whose state refuses the request.
     */
    public abstract boolean isEventTriggerAutoEnable(String triggerName) throws IllegalTriggerStateException;

    public abstract void setEventTriggerAutoEnable(String triggerName, boolean autoEnable) throws IllegalTriggerStateException, ServiceConfigurationException;

    public abstract boolean existsAdvisory(String eventId);

    public abstract boolean hasAdvisories();

    public abstract List<String> listAdvisories();

    public abstract void disableEventTrigger(String triggerName);

    public abstract void enableEventTrigger(String triggerName);

    public abstract void removeAllEventTriggers() throws ServiceConfigurationException, IllegalTriggerStateException;

    public abstract void removeEventTrigger(String triggerName) throws ServiceConfigurationException;

    public abstract List<String> listSinkEvents();

    public abstract boolean hasSinkEvents();

    public abstract String getLastError(String triggerName);

    public abstract TriggerActionTime getTriggerActionTime(String triggerName);

    public abstract EventTriggerState getTriggerState(String triggerName);

    protected abstract void doEnableEventTrigger(String triggerName);

    protected abstract void doDisableEventTrigger(String triggerName);

    protected abstract String getTriggerActionableEventId(String triggerName);

    public abstract List<CollectionType> getCollectionTypes();

    public abstract List<String> listCollectionsByType(CollectionType type);

    public abstract List<String> listCollectionsAll();

    public abstract List<CollectionMetaData> getCollectionsByType(CollectionType type);

    public abstract List<CollectionMetaData> getCollectionsAll();

    public abstract CollectionMetaData lookupCollectionMetaData(String name);

    public abstract List<String> listTimers();

    public abstract List<TimerMetaData> getTimers();

    public abstract TimerMetaData lookupTimer(String name);

    /**
     * Takes the MFSession interface; DataspaceMFSession extends it and exposes a Context whose
     * entity is the dataspace.
     */
    public abstract boolean isNativeContext(MFSession session);

    public abstract String getStartupDir();
}
