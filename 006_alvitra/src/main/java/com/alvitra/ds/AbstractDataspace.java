/*
 * Gives every dataspace kind one shared lifecycle and catalogue view over its DataspaceStore.
 * Sessions come from the store and are tagged with this dataspace's name. Init, open, persist and
 * close each walk the store's schema manager, once per object code, and act only on objects of the
 * expected class. doOpen and doClose run these passes in a fixed order. Read-only queries
 * (triggers, collections, timers, state) also go through the schema manager or the inherited
 * lookup maps. Most parameterless interface methods fetch the store's system session and call an
 * overload that takes a session.
 */
package com.alvitra.ds;

import com.alvitra.Logger;
import com.alvitra.Trace;
import com.alvitra.cli.ds.CollectionFactory;
import com.alvitra.cli.ds.CollectionType;
import com.alvitra.cli.ds.DataCollection;
import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.advisory.DataspaceStateAdvisoriesFactory;
import com.alvitra.ds.advisory.StateAdvisories;
import com.alvitra.ds.lib.Iterator;
import com.alvitra.ds.lib.WrapperIterator;
import com.alvitra.ds.mf.DataspaceLexiconProcessor;
import com.alvitra.ds.mf.DataspaceMFSession;
import com.alvitra.ds.navigator.RowSetNavigatorClient;
import com.alvitra.ds.persist.TableTypesValidator;
import com.alvitra.ds.replication.ReplicationManager;
import com.alvitra.ds.replication.ReplicationTarget;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.ds.schema.DataspaceSchema;
import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.schema.SchemaObjectSet;
import com.alvitra.ds.schema.collection.AbstractCollection;
import com.alvitra.ds.schema.collection.Collection;
import com.alvitra.ds.schema.collection.CollectionMetaData;
import com.alvitra.ds.schema.collection.CollectionMetaDataImpl;
import com.alvitra.ds.schema.collection.qspace.pqueue.ProcessQueueCollection;
import com.alvitra.ds.schema.collection.stream.SourceStreamCollection;
import com.alvitra.ds.schema.event.Actor;
import com.alvitra.ds.schema.procedure.RoutineSchema;
import com.alvitra.ds.schema.procedure.RplScript;
import com.alvitra.ds.schema.server.ServerObject;
import com.alvitra.ds.schema.timer.TimerMetaData;
import com.alvitra.ds.schema.timer.TimerObject;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.state.DataspaceStateHolder;
import com.alvitra.ds.trigger.AbstractReplicationEventTrigger;
import com.alvitra.ds.trigger.EventTriggerDefSQL;
import com.alvitra.ds.trigger.ReplicationModifyTrigger;
import com.alvitra.ds.trigger.ReplicationValidateTrigger;
import com.alvitra.ds.trigger.SystemEventTrigger;
import com.alvitra.ds.trigger.SystemEventTriggerType;
import com.alvitra.ds.trigger.TriggerDef;
import com.alvitra.sdo.excp.DatabaseSQLException;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sef.EventTriggerCompileException;
import com.alvitra.sef.EventTriggerState;
import com.alvitra.sef.FabricNamingException;
import com.alvitra.sef.IllegalTriggerStateException;
import com.alvitra.sef.advisories.StateAdvisoryDefinition;
import com.alvitra.sef.dataspace.DataspaceComponentException;
import com.alvitra.sef.dispatcher.SLOperationLogger;
import com.alvitra.sef.enums.ComponentState;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.evtrigger.EventTriggerDefinition;
import com.alvitra.sef.evtrigger.TriggerActionTime;
import com.alvitra.sef.moderator.Moderator;
import com.alvitra.sef.security.User;
import com.alvitra.service.osf.config.EventTriggerData;
import com.alvitra.service.osf.config.ServiceConfigurationException;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.SemanticLexiconProcessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements functionality common for all Dataspace types.
 * 
 */
public abstract class AbstractDataspace extends DataspaceSchema implements Logger, SLCallable {

    /**
     * Store associated with this dataspace.
     */
    protected DataspaceStore store = null;

    /**
     * Replication manager
     */
    protected ReplicationManager replicationManager = null;

    /**
     * Factory class for creation of collection factory instances.
     */
    protected CollectionFactoryFactory collectionFactoryFactories = null;

    /**
     * Map containing references to collection factories attached to this
     * dataspace.
     */
    protected Map<String, CollectionFactory> collectionFactories = null;

    /**
     * Timestamp of the last validation of the dataspace collections.
     */
    protected long lastCheckTime = 0;

    /** The scheduler's metaset attached to the dataspace; none is attached on this node. */
    protected com.alvitra.sef.scheduler.Metaset metaset = null;

    public com.alvitra.sef.scheduler.Metaset getMetaset() {
        return metaset;
    }

    /**
     * Constructor.
     * 
     * @param name
     *            name of the dataspace object.
     * @param type
     *            type of the dataspace.
     * @param scope
     *            node scope of the dataspace.
     * @param owner
     *            owner of the dataspace.
     * @param store
     *            store associated with the dataspace.
     * @throws FabricNamingException
     *             thrown in case of object instantiation failures.
     */
    public AbstractDataspace(NameManager.ObjectName name, DataspaceType type, EventScope scope, Grantee owner, DataspaceStore store)
            throws FabricNamingException
    {
        super(name, type, owner);

        // The dataspace is a component only when its plain name is absent from the inherited
        // systemSchemas set. doInit and doOpen use this flag to decide whether to build the
        // session manager and lexicon processor, bind advisories and open the replication manager.
        this.isComponent = !systemSchemas.contains(name.name);
        // Every session, statement and schema-object iteration in this class goes through the
        // store assigned here.
        setStore(store);

        eventScope = scope;
        eventTriggers = new HashMap<>();
        // collectionFactoryFactories builds factories on demand and lists the available collection
        // types. collectionFactories holds only the factories registered through
        // storeCollectionFactory, keyed by name, and starts empty.
        collectionFactoryFactories = new CollectionFactoryFactory();
        collectionFactories = new HashMap<String, CollectionFactory>();

        // Runs after super(...) because assignDescription reads the name that the inherited
        // constructor stored.
        assignDescription(type);
    }

    @Override
    public String getFullName() {
        // Delegates unchanged to DataspaceSchema.
        return super.getFullName();
    }

    @Override
    protected String findCurrentOwnerName() {
        // The owner name comes from the owner grantee recorded in this object's name, not from any
        // session or current user.
        return name.owner.getObjectName().name;
    }

    /**
     * @return the type lookup
     */
    public SchemaObjectSet getTypeLookup() {
        return typeLookup;
    }

    /**
     * @return the charset lookup
     */
    public SchemaObjectSet getCharsetLookup() {
        return charsetLookup;
    }

    /**
     * Create a new session for the current dataspace.
     * 
     * @return new session instance.
     */
    public Session createSession() {
        // Resolves the user named by the deployment descriptor's security principal. A lookup
        // failure is only logged with its message and leaves user null, and createSession still
        // runs with that null user instead of failing.
        String ddxUserName = context.getDeploymentDescriptor().getSecurityPrincipal();
        User user = null;
        try {
            user = context.getSecurityManager().lookupUser(ddxUserName);
        } catch (Exception error) {
            Trace.logError(this, error.getMessage());
        }

        return createSession(user);
    }

    /**
     * Create session operation for SYSTEM dataspace store.
     * 
     * @return new system session instance.
     */
    public Session createSystemSession() {
        // Same principal lookup as createSession(), but a failure is logged with the whole
        // exception. The session is created with forLog true, so its isProcessingRecoveryLog flag
        // is set.
        User user = null;
        try {
            user = context.getSecurityManager().lookupUser(context.getDeploymentDescriptor().getSecurityPrincipal());
        } catch (Exception error) {
            Trace.logException(this, error, true);
        }
        return createSession(user, true);
    }

    /**
     * Create session operation for SYSTEM dataspace store for specified user.
     * 
     * @param user
     *            the user.
     * @return new session instance.
     */
    public Session createSession(User user) {
        // Sessions made through this public overload always have isProcessingRecoveryLog set to
        // false.
        return createSession(user, false);
    }

    /**
     * Core session creation operation.
     * 
     * @param user
     *            the user.
     * @param forLog
     *            flag indicating that the session is created to process the log
     * @return new session instance.
     */
    private Session createSession(User user, boolean forLog) {
        // store.connect opens the session. Both the recovery-log flag and this dataspace's name
        // are set on it before it is returned, so every session created here is tied to this
        // dataspace.
        Session session = store.connect(user);

        session.isProcessingRecoveryLog = forLog;
        session.setDataspace(getName());

        return session;
    }

    /**
     * Executes statement in this Dataspace.
     * 
     * @param statement
     *            SQL statement to execute.
     * @param session
     *            session state
     * @throws DatabaseSQLException
     *             thrown in case of database errors.
     */
    public void execute(String statement, MFSession session) throws DatabaseSQLException {
        // Only a DataspaceMFSession carries the underlying Session that runs the statement. Any
        // other MFSession, and null (instanceof is false for null), ends in IllegalStateException
        // without running anything.
        if (session instanceof DataspaceMFSession) {
            Session sqlSession = ((DataspaceMFSession) session).getSession();
            sqlSession.executeDirectStatement(statement);
        } else {
            throw new IllegalStateException("Wrong session has been passed during operation execution.");
        }
    }

    /**
     * Loads event triggers from metadata store.
     * 
     * @exception DataspaceException
     *                thrown in case of loading failures.
     */
    protected void loadEventTriggers() throws DataspaceException {

        // Trigger names come from listEventTriggers, which reads through the store's system
        // session, and compile in iteration order. The first compile failure ends the loop, prints
        // the stack trace and rethrows it wrapped in DataspaceException, so later names are never
        // compiled.
        Trace.logDebug(this, "Initializing event triggers...");

        try {

            List<String> triggers = listEventTriggers();

            for (String trigger : triggers) {
                compileEventTrigger(trigger);
            }
        } catch (EventTriggerCompileException error) {
            error.printStackTrace();
            throw new DataspaceException(error);
        }

        Trace.logDebug(this, "Initialized event triggers.");

    }

    @Override
    public void logDebug(String message) {
        // All six log methods follow one rule. A DataspaceLogger receives the raw message, and any
        // other logger receives it prefixed by buildTraceMessage. With no logger set, the prefixed
        // text goes to Trace under this object.
        if (logger != null) {
            logger.logDebug(logger instanceof DataspaceLogger ? message : buildTraceMessage(message));
        } else {
            Trace.logDebug(this, buildTraceMessage(message));
        }
    }

    @Override
    public void logDebug(String entity, String message) {
        // A DataspaceLogger gets the entity as its own argument. Otherwise the entity is folded
        // into the text: entity "T1" and message "fired" become "[<type>/<name>] [T1] fired".
        if (logger != null) {
            if (logger instanceof DataspaceLogger) {
                logger.logDebug(entity, message);
            } else {
                logger.logDebug(buildTraceMessage(entity, message));
            }
        } else {
            Trace.logDebug(this, buildTraceMessage(entity, message));
        }
    }

    @Override
    public void logError(String message) {
        // Same routing as logDebug(String), at error level.
        if (logger != null) {
            logger.logError(logger instanceof DataspaceLogger ? message : buildTraceMessage(message));
        } else {
            Trace.logError(this, buildTraceMessage(message));
        }
    }

    @Override
    public void logError(String entity, String message) {
        // Same routing as logDebug(String, String), at error level.
        if (logger != null) {
            if (logger instanceof DataspaceLogger) {
                logger.logError(entity, message);
            } else {
                logger.logError(buildTraceMessage(entity, message));
            }
        } else {
            Trace.logError(this, buildTraceMessage(entity, message));
        }
    }

    @Override
    public void logInfo(String message) {
        // Same routing as logDebug(String), at info level.
        if (logger != null) {
            logger.logInfo(logger instanceof DataspaceLogger ? message : buildTraceMessage(message));
        } else {
            Trace.logInfo(this, buildTraceMessage(message));
        }

    }

    @Override
    public void logInfo(String entity, String message) {
        // Same routing as logDebug(String, String), at info level.
        if (logger != null) {
            if (logger instanceof DataspaceLogger) {
                logger.logInfo(entity, message);
            } else {
                logger.logInfo(buildTraceMessage(entity, message));
            }
        } else {
            Trace.logInfo(this, buildTraceMessage(entity, message));
        }

    }

    private String buildTraceMessage(String message) {
        // The prefix is built from getType() and getName(). For a dataspace named SALES, the
        // message "ready" becomes "[<type>/SALES] ready".
        return "[" + getType() + "/" + getName() + "] " + message;
    }

    private String buildTraceMessage(String entity, String message) {
        // The entity tag sits inside the dataspace prefix, which gives "[type/name] [entity]
        // message".
        return buildTraceMessage("[" + entity + "] " + message);
    }

    /**
     * @return the lexiconProcessor
     */
    public SemanticLexiconProcessor getLexiconProcessor() {
        return lexiconProcessor;
    }

    /**
     * @return the moderator
     */
    public Moderator getModerator() {
        return moderator;
    }

    @Override
    protected void doInit(Session session) {
        // The inherited init runs first; the steps below build on it.
        super.doInit(session);
        
        // Created only when the field is still null, so an instance assigned earlier is kept. It
        // is created for system schemas too, and doClose calls replicationManager.close on it
        // directly.
        if (replicationManager == null) {
            replicationManager = new ReplicationManager(this);
        }
        
        if (isComponent) {
            // A session manager is created only for component dataspaces whose event scope is not
            // LOCAL. doDestroy still calls destroySessionManager for every dataspace.
            if (eventScope != EventScope.LOCAL) {
                createSessionManager();
            }

            // Only component dataspaces get a lexicon processor. The progress line and the "
            // done." line bracket its construction in the operation log.
            SLOperationLogger.log("  Initializing Lexicon Processor...");
            lexiconProcessor = new DataspaceLexiconProcessor(this, context);
            SLOperationLogger.log(" done.\n");
        }
    }

    @Override
    protected void doDestroy(Session session) {
        // The session manager is torn down before the inherited destroy runs.
        destroySessionManager();

        super.doDestroy(session);
    }

    @Override
    protected void doOpen(Session session) {
        try {
            // The advisory factory is created for every dataspace. Advisories are bound and the
            // replication manager opened only for components, and this happens before any schema
            // object is touched. A DataspaceComponentException from any of these steps is wrapped
            // in DataspaceException and ends the open.
            advisoriesFactory = new DataspaceStateAdvisoriesFactory(this);

            if (isComponent) {
                bindAdvisories();
                this.replicationManager.open(session);
            }

        } catch (DataspaceComponentException error) {
            throw new DataspaceException("Dataspace opening failed.", error);
        }

        // Open order is: collections, servers, replication targets, function routines, system
        // triggers, actors, then event triggers. For each Collection, the collection opens first,
        // then its replication source if it has one, then a process queue's poller. An exception
        // from any step propagates out of doOpen and leaves later objects unopened.
        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 4);
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof Collection) {
                wrapInLoggedOpening("collection", schemaObject, () -> {
                    // open the collection
                    ((Collection) schemaObject).open(session);

                    // open the replication link
                    if (((Collection) schemaObject).getReplicationSource() != null) {
                        ((Collection) schemaObject).getReplicationSource().open(session);
                    }

                    // Start a process queue collection's poller
                    if (schemaObject instanceof ProcessQueueCollection) {
                        ((ProcessQueueCollection) schemaObject).startPoller();
                    }
                });
            }
        }

        // Server objects open on the same session, each with its own log line.
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 27);
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof ServerObject) {
                wrapInLoggedOpening("server", schemaObject, () -> {
                    ((ServerObject) schemaObject).open(session);
                });
            }
        }

        // open replication targets
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 29);
        // Each target is opened before attachToSource binds it to its source, so the binding
        // always works on an opened target.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof ReplicationTarget) {
                wrapInLoggedOpening("replication target", schemaObject, () -> {
                    ((ReplicationTarget) schemaObject).open(session);

                    // open the source binding if exists
                    ((ReplicationTarget) schemaObject).attachToSource(session);
                });
            }
        }

        // open the routines of the functions
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 17);
        // A routine schema whose routines list is null is logged and skipped. Otherwise its
        // routines open in list order under one log line for the whole function.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof RoutineSchema) {
                wrapInLoggedOpening("function", schemaObject, () -> {
                    if (((RoutineSchema) schemaObject).routines != null) {
                        for (RplScript routine : ((RoutineSchema) schemaObject).routines) {
                            routine.open(session);
                        }
                    }
                });
            }
        }

        // enable the system triggers and execute the MATERIALIZE ones
        session.disableReplication(true);
        // Replication stays disabled on the session for the whole system-trigger pass. The finally
        // re-enables it even when something in the loop throws.
        try {
            iter = store.schemaManager.dataspaceObjectIterator(getName(), 9);
            while (iter.hasNext()) {
                Object schemaObject = iter.next();

                if (schemaObject instanceof SystemEventTrigger) {
                    SystemEventTrigger systemTrigger = (SystemEventTrigger) schemaObject;
                    // enable the trigger
                    if (systemTrigger.isAutoEnable()) {
                        // Enabling happens outside the inner try. An exception here leaves the
                        // loop and doOpen, while the outer finally still restores replication.
                        systemTrigger.enable(session);
                    }

                    // Each system trigger ends in its own commit, whether or not it is
                    // MATERIALIZE. Any Throwable from executing or committing is logged with the
                    // trigger name and rolled back, and the loop moves on. For example, if the
                    // second of three materialize triggers fails, the first stays committed and
                    // the third still runs.
                    try {
                        // execution
                        if (systemTrigger.getSystemTriggerType() == SystemEventTriggerType.MATERIALIZE) {
                            wrapInLogged("  Executing materialize trigger " + systemTrigger.getObjectName().name + "...",
                                    () -> {
                                        systemTrigger.execute(session);
                                    });
                        }
                        session.commit(false);
                    } catch (Throwable error) {
                        Trace.logError(this, "Execution of the system trigger '" + systemTrigger.getObjectName().name + "' failed. " + error.getMessage());
                        session.rollback(false);
                    }
                }
            }
        } finally {
            session.disableReplication(false);
        }

        // enable the auto-enabled actors
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 32);
        // Only actors marked auto-enable are enabled; the others are left as they are.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof Actor) {
                if (((Actor) schemaObject).isAutoEnable()) {
                    wrapInLoggedEnabling("actor", schemaObject, () -> {
                        ((Actor) schemaObject).enable(session);
                    });
                }
            }
        }

        // A second pass over the same object code as the system triggers, this time for event
        // triggers, and after every other object kind has been opened.
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 9);
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof EventTriggerDefSQL) {

                EventTriggerDefSQL eventTrigger = (EventTriggerDefSQL) schemaObject;

                // Auto-enabled SQL event triggers are enabled here, except
                // ReplicationValidateTrigger and ReplicationModifyTrigger instances, which this
                // branch skips.
                if (eventTrigger.isAutoEnable() && !(eventTrigger instanceof ReplicationValidateTrigger) && !(eventTrigger instanceof ReplicationModifyTrigger)) {
                    wrapInLoggedEnabling("trigger", schemaObject, () -> {
                        eventTrigger.enable(session);
                    });
                }
            } else if (schemaObject instanceof AbstractReplicationEventTrigger) {
                // Reached only by objects that are not EventTriggerDefSQL. Auto-enabled
                // AbstractReplicationEventTrigger instances are enabled here.
                AbstractReplicationEventTrigger eventTrigger = (AbstractReplicationEventTrigger) schemaObject;

                if (eventTrigger.isAutoEnable()) {
                    wrapInLoggedEnabling("trigger", schemaObject, () -> {
                        eventTrigger.enable(session);
                    });
                }
            }
        }
    }

    /**
     * Runs the enabling action of a schema object, logging its progress.
     * 
     * @param name
     *            kind of the object shown in the log.
     * @param schemaObject
     *            the schema object.
     * @param runnable
     *            the action to run.
     */
    protected void wrapInLoggedEnabling(String name, Object schemaObject, Runnable runnable) {
        // schemaObject must be a SchemaObject, or the cast throws ClassCastException before the
        // action runs. For name "actor" and an object called A1, the log shows "  Enabling actor
        // A1..." and then " done.".
        wrapInLogged("  Enabling " + name + " " + ((SchemaObject) schemaObject).getObjectName().name + "...", runnable);
    }

    /**
     * Runs the disabling action of a schema object, logging its progress.
     * 
     * @param name
     *            kind of the object shown in the log.
     * @param schemaObject
     *            the schema object.
     * @param runnable
     *            the action to run.
     */
    protected void wrapInLoggedDisabling(String name, Object schemaObject, Runnable runnable) {
        // Same contract as wrapInLoggedEnabling, with the word "Disabling".
        wrapInLogged("  Disabling " + name + " " + ((SchemaObject) schemaObject).getObjectName().name + "...", runnable);
    }

    /**
     * Runs the opening action of a schema object, logging its progress.
     * 
     * @param name
     *            kind of the object shown in the log.
     * @param schemaObject
     *            the schema object.
     * @param runnable
     *            the action to run.
     */
    protected void wrapInLoggedOpening(String name, Object schemaObject, Runnable runnable) {
        // Same contract as wrapInLoggedEnabling, with the word "Opening". doOpen uses it for
        // collections, servers, targets and functions.
        wrapInLogged("  Opening " + name + " " + ((SchemaObject) schemaObject).getObjectName().name + "...", runnable);
    }

    /**
     * Runs the closing action of a schema object, logging its progress.
     * 
     * @param name
     *            kind of the object shown in the log.
     * @param schemaObject
     *            the schema object.
     * @param runnable
     *            the action to run.
     */
    protected void wrapInLoggedClosing(String name, Object schemaObject, Runnable runnable) {
        // Same contract as wrapInLoggedEnabling, with the word "Closing". doClose also passes
        // single RplScript routines to it.
        wrapInLogged("  Closing " + name + " " + ((SchemaObject) schemaObject).getObjectName().name + "...", runnable);
    }

    /**
     * Logs the message, runs the action and logs its completion.
     * 
     * @param message
     *            message logged before the action.
     * @param runnable
     *            the action to run.
     */
    protected void wrapInLogged(String message, Runnable runnable) {
        // There is no try/finally. If the action throws, " done." is never logged and the
        // exception reaches the caller, so the log ends on the unfinished start line.
        SLOperationLogger.log(message);
        runnable.run();
        SLOperationLogger.log(" done.\n");
    }

    @Override
    public void persist(Session session) {
        // run the system triggers with PERSIST action time
        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 9);
        // Runs every PERSIST-type system trigger in iteration order on the caller's session. There
        // is no commit, rollback or replication toggle here, and the first failure ends the loop
        // and reaches the caller.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof SystemEventTrigger) {
                SystemEventTrigger systemTrigger = (SystemEventTrigger) schemaObject;

                if (systemTrigger.getSystemTriggerType() == SystemEventTriggerType.PERSIST) {
                    systemTrigger.execute(session);
                }
            }
        }
    }

    @Override
    protected void doClose(Session session) {
        // Close order: replication manager first stage, collections, target detaching, replication
        // manager second stage, actors, routines, servers, event triggers.
        replicationManager.close(session);
        
        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 4);
        // Every object of this code is treated as a Collection. A SourceStreamCollection is
        // stopped first, then the replication source is closed and the collection closed, so the
        // link is shut before its collection.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof SourceStreamCollection) {
                wrapInLogged("  Stopping source stream " + ((SourceStreamCollection) schemaObject).getObjectName().name,
                             () -> {
                                ((SourceStreamCollection) schemaObject).stop(null);
                             });
            }

            // close the collection
            Collection collection = (Collection) schemaObject;

            // close the replication link
            if (collection.getReplicationSource() != null) {
                collection.getReplicationSource().close(session);
            }

            wrapInLoggedClosing("collection", collection, () -> {
                collection.close();
            });
        }

        // detach the replication targets from sources
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 29);
        // Targets are detached, with the flag set to true, only after all collections are closed.
        // replicationManager.close2 then finishes the replication shutdown once every target is
        // detached.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof ReplicationTarget) {
                ((ReplicationTarget) schemaObject).detachFromSource(session, true);
            }
        }

        // finish closing the replication manager
        replicationManager.close2(session);

        // close actors
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 32);
        // Every actor is disabled, including those not enabled during open, each with its own log
        // line.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof Actor) {
                wrapInLoggedClosing("actor", schemaObject, () -> {
                    ((Actor) schemaObject).disable();
                });
            }
        }

        // close the routines of the functions
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 17);
        // Unlike doOpen, each routine is logged and closed on its own. A null routines list is
        // skipped.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof RoutineSchema) {
                if (((RoutineSchema) schemaObject).routines != null) {
                    for (RplScript routine : ((RoutineSchema) schemaObject).routines) {
                        wrapInLoggedClosing("function", routine, () -> {
                            routine.close();
                        });
                    }
                }
            }
        }

        iter = store.schemaManager.dataspaceObjectIterator(getName(), 27);
        // Servers are closed through stopServerWithoutStateUpdate with the closing session.
        while (iter.hasNext()) {

            Object schemaObject = iter.next();
            if (schemaObject instanceof ServerObject) {
                wrapInLoggedClosing("server", schemaObject, () -> {
                    ((ServerObject) schemaObject).stopServerWithoutStateUpdate(session);
                });
            }
        }

        // disable the event triggers
        iter = store.schemaManager.dataspaceObjectIterator(getName(), 9);
        // Only EventTriggerDefSQL objects are disabled in this pass, whatever their auto-enable
        // setting. Other objects under this code are not disabled here.
        while (iter.hasNext()) {
            Object schemaObject = iter.next();
            if (schemaObject instanceof EventTriggerDefSQL) {

                EventTriggerDefSQL eventTrigger = (EventTriggerDefSQL) schemaObject;
                wrapInLoggedDisabling("trigger", eventTrigger, () -> {
                    eventTrigger.disable();
                });
            }
        }

    }

    @Override
    public List<String> listEventTriggers() {
        // Uses the system session from the store's session manager; the other parameterless
        // interface methods below follow the same pattern.
        return listEventTriggers(store.getSessionManager().getSysSession());
    }

    /**
     * Helper operation to list event triggers defined in the current dataspace.
     * 
     * @return list of trigger names.
     */
    public List<String> listEventTriggers(Session session) {

        List<String> triggers = new ArrayList<String>();

        // Every object under this code is cast to TriggerDef and listed by name, not just
        // EventTriggerDefSQL ones. A dataspace without triggers yields an empty list.
        Iterator iter = store.schemaManager.dataspaceObjectIterator(name.name, 9);
        while (iter.hasNext()) {
            TriggerDef trigger = (TriggerDef) iter.next();

            triggers.add(trigger.getObjectName().name);
        }

        return triggers;
    }

    @Override
    public boolean existsEventTrigger(String triggerName) {
        return existsEventTrigger(store.getSessionManager().getSysSession(), triggerName);
    }

    /**
     * Helper operation to verify existence of a specified trigger.
     * 
     * @param triggerName
     *            name of the trigger.
     * @return true if trigger with such names exists.
     */
    public boolean existsEventTrigger(Session session, String triggerName) {
        // True only when the object found is an EventTriggerDefSQL. Any other result, null
        // included, gives false.
        SchemaObject object = store.schemaManager.getSchemaObject(triggerName, name.name, 9);
        return ((object instanceof EventTriggerDefSQL));
    }

    @Override
    public List<StateAdvisoryDefinition> getStateAdvisoryDefinitions() {
        // Called without any reference to this dataspace, so the answer does not depend on its
        // contents.
        return StateAdvisories.getStateAdvisoryDefinitions();
    }

    /**
     * Returns flag indicating whether dataspace has event trigger definitions.
     * 
     * @return true if dataspace has event trigger definitions.
     */
    public boolean hasEventTriggers(Session session) {
        // Returns at the first EventTriggerDefSQL found; other objects under this code never make
        // the answer true.
        Iterator iter = store.schemaManager.dataspaceObjectIterator(name.name, 9);
        while (iter.hasNext()) {
            if (iter.next() instanceof EventTriggerDefSQL) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean hasEventTriggers() {
        return hasEventTriggers(store.getSessionManager().getSysSession());
    }

    /**
     * Returns flag indicating the actionable event with such name is re-defined
     * in the associated dataspace.
     * 
     * @param session
     *            session for processing.
     * @param eventId
     *            value indicating name of the actionable event.
     * @return true if actionable event definition exists.
     */
    public boolean existsActionableEvent(Session session, String eventId) {
        // The store answers for this dataspace's name on the given session.
        return store.existsActionableEvent(session, getName(), eventId);
    }

    @Override
    public boolean existsActionableEvent(String eventId) {
        return existsActionableEvent(store.getSessionManager().getSysSession(), eventId);
    }

    @Override
    public boolean hasActionableEvents() {
        // Returns the constant false and does not consult the store, unlike existsActionableEvent
        // and listActionableEvents.
        return false;
    }

    public List<String> listActionableEvents(Session session) {
        // The store lists the events for this dataspace's name.
        return store.listActionableEvents(session, getName());
    }

    @Override
    public List<String> listActionableEvents() {
        return listActionableEvents(store.getSessionManager().getSysSession());
    }

    public EventTriggerDefinition getEventTriggerDefinition(Session session, String triggerName) throws ServiceConfigurationException {

        // Null unless the object found is an EventTriggerDefSQL, whose own definition is returned.
        SchemaObject trigger = store.schemaManager.getSchemaObject(triggerName, name.name, 9);
        if (trigger instanceof EventTriggerDefSQL) {
            return ((EventTriggerDefSQL) trigger).getTriggerDefinition();
        }
        return null;
    }

    @Override
    public EventTriggerDefinition getEventTriggerDefinition(String triggerName) throws ServiceConfigurationException {
        return getEventTriggerDefinition(store.getSessionManager().getSysSession(), triggerName);
    }

    public List<EventTriggerDefinition> getEventTriggerDefinitions(Session session) {
        // Collects the definitions of EventTriggerDefSQL objects only, in iteration order. An
        // empty list means none exist.
        List<EventTriggerDefinition> definitions = new ArrayList<>();
        Iterator iter = store.schemaManager.dataspaceObjectIterator(name.name, 9);
        while (iter.hasNext()) {
            Object trigger = iter.next();
            if (trigger instanceof EventTriggerDefSQL) {
                definitions.add(((EventTriggerDefSQL) trigger).getTriggerDefinition());
            }
        }
        return definitions;
    }

    @Override
    public List<EventTriggerDefinition> getEventTriggerDefinitions() {
        return getEventTriggerDefinitions(store.getSessionManager().getSysSession());
    }

    @Override
    public void addEventTrigger(String triggerSyntax) throws ServiceConfigurationException {
        // Trigger definition changes and auto-enable settings are not supported here. This method
        // and the five after it each throw UnsupportedOperationException.
        throw new UnsupportedOperationException("Operation is not supported.");
    }

    @Override
    public void alterEventTrigger(String triggerSyntax) throws ServiceConfigurationException {
        throw new UnsupportedOperationException("Operation is not supported.");
    }

    @Override
    public String getEventTriggerSyntax(String triggerName) throws ServiceConfigurationException {
        throw new UnsupportedOperationException("Operation is not supported.");
    }

    @Override
    public EventTriggerData getEventTriggerData(String triggerName) throws ServiceConfigurationException {
        throw new UnsupportedOperationException("Operation is not supported.");
    }

    @Override
    public boolean isEventTriggerAutoEnable(String triggerName) throws IllegalTriggerStateException {
        throw new UnsupportedOperationException("Operation is not supported.");
    }

    @Override
    public void setEventTriggerAutoEnable(String triggerName, boolean autoEnable) throws IllegalTriggerStateException, ServiceConfigurationException {
        throw new UnsupportedOperationException("Operation is not supported.");
    }

    @Override
    public boolean existsAdvisory(String eventId) {
        return false;
    }

    /**
     * Returns flag indicating whether dataspace has advisories.
     * 
     * @return true if dataspace has advisories.
     */
    public boolean hasAdvisories(Session session) {
        // The store answers for this dataspace's name.
        return store.hasAdvisories(session, getName());
    }

    @Override
    public boolean hasAdvisories() {
        return hasAdvisories(store.getSessionManager().getSysSession());
    }

    @Override
    public List<String> listAdvisories() {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    /**
     * Operation performs disabling of the event trigger associated with current
     * dataspace.
     * 
     * @param session
     *            session to use.
     * @param triggerName
     *            name of the event trigger.
     */
    public void disable(Session session, String triggerName) {
    }

    @Override
    public void disableEventTrigger(String triggerName) {
        disable(store.getSessionManager().getSysSession(), triggerName);
    }

    /**
     * Operation performs enabling of the event trigger associated with current
     * dataspace.
     * 
     * @param session
     *            session to use.
     * @param triggerName
     *            name of the event trigger.
     */
    public void enable(Session session, String triggerName) {
    }

    @Override
    public void enableEventTrigger(String triggerName) {
        enable(store.getSessionManager().getSysSession(), triggerName);
    }

    /**
     * Helper operation to remove all existing event triggers from this schema.
     * 
     * @param session
     *            session state
     */
    public void removeAllEventTriggers(Session session) throws ServiceConfigurationException, IllegalTriggerStateException {

    }

    @Override
    public void removeAllEventTriggers() throws ServiceConfigurationException, IllegalTriggerStateException {
        removeAllEventTriggers(store.getSessionManager().getSysSession());
    }

    /**
     * Helper operation to remove event trigger from this schema.
     * 
     * @param session
     *            session state.
     * @param triggerName
     *            name of the trigger to be removed.
     */
    public void removeEventTrigger(Session session, String triggerName) throws ServiceConfigurationException, IllegalTriggerStateException {

    }

    @Override
    public void removeEventTrigger(String triggerName) throws ServiceConfigurationException {
        removeEventTrigger(store.getSessionManager().getSysSession(), triggerName);
    }

    /**
     * Helper operation to retrieve names of the all dataspace local sink
     * events.
     * 
     * @return list of local sink event names.
     */
    @Override
    public List<String> listSinkEvents() {
        // Returns null rather than an empty list.
        return null;
    }

    /**
     * Returns flag indicating if dataspace has internal sink events.
     * 
     * @return flag indicating if dataspace has internal sink events.
     */
    @Override
    public boolean hasSinkEvents() {
        return false;
    }

    /**
     * Operation returns last error for trigger.
     * 
     * @param triggerName
     *            name of the trigger.
     * @return text indicating last error.
     */
    @Override
    public String getLastError(String triggerName) {
        // The message comes from the trigger's aggregate state holder. An unknown name or a
        // non-SQL trigger gives null.
        SchemaObject trigger = store.schemaManager.getSchemaObject(triggerName, name.name, 9);
        if (trigger instanceof EventTriggerDefSQL) {
            return ((EventTriggerDefSQL) trigger).aggregateStateHolder().getLastError();
        }
        return null;
    }

    @Override
    public TriggerActionTime getTriggerActionTime(String triggerName) {
        return null;
    }

    @Override
    public EventTriggerState getTriggerState(String triggerName) {
        // Same lookup as getLastError. The state comes from the EventTriggerDefSQL itself, and
        // other results give null.
        SchemaObject trigger = store.schemaManager.getSchemaObject(triggerName, name.name, 9);
        if (trigger instanceof EventTriggerDefSQL) {
            return ((EventTriggerDefSQL) trigger).getTriggerState();
        }
        return null;
    }

    @Override
    protected void doEnableEventTrigger(String triggerName) {
    }

    @Override
    protected void doDisableEventTrigger(String triggerName) {
    }

    @Override
    protected String getTriggerActionableEventId(String triggerName) {
        return null;
    }

    /**
     * Builds a new factory for the type through collectionFactoryFactories without registering it.
     * Call storeCollectionFactory to make it findable by name.
     */
    public CollectionFactory createCollectionFactory(Session session, CollectionType type) throws DataspaceComponentException {
        // create a new collection factory requested
        return collectionFactoryFactories.instantiateCollectionFactory(type, this);
    }

    /**
     * HashMap put: a second factory stored under the same name replaces the first.
     */
    public void storeCollectionFactory(Session session, String name, CollectionFactory factory) throws DataspaceComponentException {
        // store the factory
        collectionFactories.put(name, factory);
    }

    /**
     * Removing a name that is not registered changes nothing.
     */
    public void dropCollectionFactory(Session session, String name) throws DataspaceComponentException {
        // drop the factory entry
        collectionFactories.remove(name);
    }

    /**
     * Null when no factory is registered under the name.
     */
    public CollectionFactory lookupCollectionFactory(Session session, String name) throws DataspaceComponentException {
        // lookup the factory by name
        return collectionFactories.get(name);
    }

    public List<String> listCollections(Session session) throws DataspaceComponentException {
        // create iterator to list all existing collections created in this
        // dataspace
        List<String> result = new ArrayList<String>();

        // Names of all objects the schema manager returns under code 4 for this dataspace, in
        // iteration order.
        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 4);
        while (iter.hasNext()) {
            SchemaObject schemaObject = (SchemaObject) iter.next();
            result.add(schemaObject.getObjectName().name);
        }

        // return the list
        return result;
    }

    public DataCollection lookupCollection(String name) {
        // The name goes through NameManager.unquoteString before the lookup; lookupTimer has no
        // such step. The result is null unless the object is a DataCollection.
        SchemaObject object = store.schemaManager.findSchemaObject(NameManager.unquoteString(name), getName(), 4);
        if (object instanceof DataCollection) {
            return (DataCollection) object;
        }
        return null;
    }

    public void dropCollection(Session session, String name) throws DataspaceComponentException {
        // The drop runs as a DROP COLLECTION statement on the caller's session with the name
        // appended. An error result becomes DataspaceComponentException code 2002, with the
        // result's exception as cause.
        Result result = session.executeDirectStatement("DROP COLLECTION " + name);

        if (result.isError()) {
            throw new DataspaceComponentException(2002, "Dropping of collection '" + name + "' failed.", result.getException());
        }

    }

    @Override
    public List<CollectionType> getCollectionTypes() {
        // Copied into a new ArrayList, so callers can change the list without touching the
        // factory's own.
        return new ArrayList<CollectionType>(collectionFactoryFactories.listCollectionTypes());
    }

    @Override
    public List<String> listCollectionsByType(CollectionType type) {

        List<String> result = new ArrayList<String>();

        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 4);
        while (iter.hasNext()) {
            Collection collection = (Collection) iter.next();

            // Types are compared with ==. Each object under this code is cast to Collection before
            // the check.
            if (collection.getCollectionType() == type) {
                result.add(collection.getObjectName().name);
            }
        }

        return result;
    }

    @Override
    public List<String> listCollectionsAll() {
        List<String> result = new ArrayList<String>();

        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 4);
        while (iter.hasNext()) {
            // Same walk as listCollectionsByType, with no type filter.
            Collection collection = (Collection) iter.next();

            result.add(collection.getObjectName().name);
        }

        return result;
    }

    @Override
    public List<CollectionMetaData> getCollectionsByType(CollectionType type) {
        List<CollectionMetaData> result = new ArrayList<CollectionMetaData>();

        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 4);
        while (iter.hasNext()) {
            Collection collection = (Collection) iter.next();

            if (collection.getCollectionType() == type) {
                // A new system session is created for each matching collection and handed to its
                // CollectionMetaDataImpl, so ten matching collections mean ten createSystemSession
                // calls and ten principal lookups.
                result.add(new CollectionMetaDataImpl(collection, createSystemSession()));
            }
        }

        return result;
    }

    @Override
    public List<CollectionMetaData> getCollectionsAll() {
        List<CollectionMetaData> result = new ArrayList<CollectionMetaData>();

        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 4);
        while (iter.hasNext()) {
            Collection collection = (Collection) iter.next();

            // As in getCollectionsByType, one system session per collection.
            result.add(new CollectionMetaDataImpl(collection, createSystemSession()));
        }

        return result;
    }

    @Override
    public CollectionMetaData lookupCollectionMetaData(String name) {
        // lookupCollection's result is cast to AbstractCollection. A null result passes the cast,
        // and the method then returns null.
        AbstractCollection collection = (AbstractCollection) lookupCollection(name);

        if (collection != null) {
            return new CollectionMetaDataImpl(collection, createSystemSession());
        }

        return null;
    }

    @Override
    public List<String> listTimers() {
        List<String> result = new ArrayList<String>();

        // Objects under code 30 are cast to TimerObject, and their names are listed in iteration
        // order.
        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 30);

        while (iter.hasNext()) {
            TimerObject timer = (TimerObject) iter.next();
            result.add(timer.getObjectName().name);
        }
        return result;
    }

    @Override
    public List<TimerMetaData> getTimers() {
        List<TimerMetaData> result = new ArrayList<TimerMetaData>();

        Iterator iter = store.schemaManager.dataspaceObjectIterator(getName(), 30);

        while (iter.hasNext()) {
            TimerObject timer = (TimerObject) iter.next();
            // Each timer is wrapped in a new TimerMetaData.
            result.add(new TimerMetaData(timer));
        }
        return result;
    }

    @Override
    public TimerMetaData lookupTimer(String name) {
        // The name is used as given, without unquoting. A result that is not a TimerObject gives
        // null.
        SchemaObject object = store.schemaManager.findSchemaObject(name, getName(), 30);
        if (object instanceof TimerObject) {
            return new TimerMetaData((TimerObject) object);
        }
        return null;
    }

    private void assignDescription(DataspaceType type) {
        // The reserved names SYS, SDS and SCH get fixed descriptions whatever their type. Other
        // names are described by the switch, and a type outside its five cases leaves description
        // unchanged.
        if (name.getNameString().equals("SYS")) {
            description = "Catalog Dataspace";
        } else if (name.getNameString().equals("SDS")) {
            description = "System Dataspace";
        } else if (name.getNameString().equals("SCH")) {
            description = "Scheduler Dataspace";
        } else {
            switch (type) {
            case TSPACE:
                description = "Table Space";
                break;
            case QSPACE:
                description = "Queue Space";
                break;
            case FSPACE:
                description = "File Space";
                break;
            case HSPACE:
                description = "Hierarchical Space";
                break;
            case USPACE:
                description = "Tuple Space";
                break;
            }
        }
    }

    /**
     * Validates the collections of this dataspace and records the check time.
     */
    public void validate(boolean withLobs) {
        // Walks the in-memory collectionLookup, not the store iterator, and calls
        // validate(withLobs, 1) on each collection. lastCheckTime is set only after all succeed,
        // so an exception keeps the previous time.
        Iterator iterator = collectionLookup.map.values().iterator();
        while (iterator.hasNext()) {
            ((AbstractCollection) iterator.next()).validate(withLobs, 1);
        }
        lastCheckTime = System.currentTimeMillis();
    }

    public boolean validateReferences(Session session) {
        boolean result = false;
        // Chains collections, procedures, functions, actors, triggers and reference links into one
        // iterator; types and sequences are not included. Each object in suspect state is
        // recompiled and its state read again. The result is true once any object leaves suspect
        // state: with two suspect objects of which one recovers, the result is true, and with none
        // recovering it stays false.
        Iterator iterator = collectionLookup.map.values().iterator();
        iterator = new WrapperIterator(iterator, procedureLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, functionLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, actorLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, triggerLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, referenceLinkLookup.map.values().iterator());
        while (iterator.hasNext()) {
            SchemaObject object = (SchemaObject) iterator.next();
            DataspaceStateHolder stateHolder = object.aggregateObjectStateHolder();
            if (stateHolder.isSuspectState()) {
                object.recompileObject(session);
                stateHolder = object.aggregateObjectStateHolder();
                if (!stateHolder.isSuspectState()) {
                    result = true;
                }
            }
        }

        return result;
    }

    public long getLastCheckTime() {
        // Zero means no validate call has finished on this instance, because only validate assigns
        // the field.
        return lastCheckTime;
    }

    /**
     * Validates the types of this dataspace collections
     * 
     * @return the invalid types found
     */
    public TableTypesValidator.InvalidTypes validateTypes() {
        // Merges the InvalidTypes reported by each collection, validated with 1 and
        // NormalizeScope.NONE. A dataspace without collections returns an empty result.
        TableTypesValidator.InvalidTypes invalidType = new TableTypesValidator.InvalidTypes();
        Iterator iterator = collectionLookup.map.values().iterator();
        while (iterator.hasNext()) {
            invalidType.add(((AbstractCollection) iterator.next()).validateTypes(1, TableTypesValidator.NormalizeScope.NONE));
        }
        return invalidType;
    }

    public DataspaceStateHolder aggregateDataspaceState() {
        // Starts from a fresh holder and folds in the state of every object from eight lookups:
        // collections, types, procedures, functions, actors, triggers, sequences and reference
        // links.
        DataspaceStateHolder stateHolder = new DataspaceStateHolder();
        Iterator iterator = collectionLookup.map.values().iterator();
        iterator = new WrapperIterator(iterator, typeLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, procedureLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, functionLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, actorLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, triggerLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, sequenceLookup.map.values().iterator());
        iterator = new WrapperIterator(iterator, referenceLinkLookup.map.values().iterator());
        while (iterator.hasNext()) {
            DataspaceStateHolder.aggregateState(stateHolder, (SchemaObject) iterator.next(), store.schemaManager);
        }
        Session session = null;
        try {
            // Counts this dataspace's rows in SDS.RECOVERY_LOG on a new system session, which the
            // finally always closes. For example, a count of 3 sets the recovery-failed state,
            // while 0, an error or no data leaves the holder as aggregated.
            session = store.collectionSessionManager.newSysSession();
            Result result = session.executeDirectStatement("select count(*) from SDS.RECOVERY_LOG where DATASPACE = '" + getObjectName().name + "'");
            if (!result.isError() && result.isData() && result.navigator.next()) {
                // The single count column is read as a Number and widened to long.
                long count = ((Number) result.navigator.getCurrent(0)).longValue();
                if (count != 0) {
                    stateHolder.setRecoveryFailedState();
                }
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return stateHolder;
    }

    public void exposeDataspaceState(RowSetNavigatorClient navigator, boolean withValid, ComponentState componentState) {
        // The state is recomputed on each call, recovery-log query included, and exposed through
        // the navigator with the listed suspect originator classes. A "Last Check Time" row is
        // appended after it.
        aggregateDataspaceState().exposeState(navigator, withValid, false, "Dataspace State", componentState,
                DataspaceStateHolder.DomainSuspectStateOriginator.class,
                DataspaceStateHolder.TypeSuspectStateOriginator.class,
                DataspaceStateHolder.SemanticTypeSuspectStateOriginator.class,
                DataspaceStateHolder.PrototypeSuspectStateOriginator.class,
                DataspaceStateHolder.LobDataspaceSuspectStateOriginator.class,
                DataspaceStateHolder.FlobDataspaceSuspectStateOriginator.class,
                DataspaceStateHolder.CollectionDataspaceSuspectStateOriginator.class,
                DataspaceStateHolder.FunctionSuspectStateOriginator.class,
                DataspaceStateHolder.ActorSuspectStateOriginator.class,
                DataspaceStateHolder.TriggerSuspectStateOriginator.class,
                DataspaceStateHolder.IndexSuspectStateOriginator.class);
        // A time of 0 shows "---"; otherwise the row shows Date.toString of the stored
        // milliseconds.
        navigator.add(new Object[] { "Last Check Time",
                lastCheckTime != 0 ? new Date(lastCheckTime).toString() : "---" });
    }

    public ReplicationManager getReplicationManager() {
        return replicationManager;
    }

    /**
     * @return the store
     */
    public DataspaceStore getStore() {
        return store;
    }

    /**
     * @param store
     *            the store to set
     */
    public void setStore(DataspaceStore store) {
        // Replaces the store used by every later session, statement and lookup in this class.
        this.store = store;
    }

    public static void log(Class<?> clazz, Trace.Level level, AbstractDataspace dataspace, NameManager.ObjectName name, String message) {
        // With a dataspace, the level picks the entity-aware instance method, using the name
        // string as the entity. Without one, the message is prefixed with "[ <schema-qualified
        // name> ] : " and sent to Trace under clazz. A level other than INFO, ERROR or DEBUG logs
        // nothing in either branch.
        if (dataspace != null) {
            if (level == Trace.Level.INFO) {
                dataspace.logInfo(name.getNameString(), message);
            } else if (level == Trace.Level.ERROR) {
                dataspace.logError(name.getNameString(), message);
            } else if (level == Trace.Level.DEBUG) {
                dataspace.logDebug(name.getNameString(), message);
            }
        } else {
            message = "[ " + name.getSchemaQualifiedStatementName() + " ] : " + message;
            if (level == Trace.Level.INFO) {
                Trace.logInfo(clazz, message);
            } else if (level == Trace.Level.ERROR) {
                Trace.logError(clazz, message);
            } else if (level == Trace.Level.DEBUG) {
                Trace.logDebug(clazz, message);
            }
        }
    }

    /**
     * Checks if session is a native session for this callable
     * 
     * @param session
     *            the session to check
     */
    @Override
    public boolean isNativeContext(MFSession session) {
        // True only for DataspaceMFSession, the same session type that execute accepts.
        return session instanceof DataspaceMFSession;
    }

    /**
     * Returns the startup directory of the context
     * 
     * @return the directory
     */
    @Override
    public String getStartupDir() {
        // Taken from the inherited context, not stored here.
        return context.getStartupDir();
    }
}
