package com.alvitra.ds.schema;

import com.alvitra.Trace;
import com.alvitra.ds.AbstractDataspace;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.lib.DataspaceDateTime;
import com.alvitra.ds.parser.statement.Statement;
import com.alvitra.ds.persist.TableDuplicatesResolver;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.schema.collection.tspace.table.TableCollection;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.TimestampData;
import com.alvitra.lib.utils.Pair;
import com.alvitra.sef.FabricComponent;
import com.alvitra.sef.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Dataspace definition store maintenance class.
 * 
 *
 */
public class SyntaxStore {

    /**
     * All operations share this store and the cached statements below. The synchronized methods
     * serialize on the class lock, which also covers the dynamic arguments set on a session before
     * execution.
     */
    static DataspaceStore store = null;
    
    /**
     * Statement to save object definition.
     */
    static Statement saveObjectDefinition = null;
   
    /**
     * Statement to update object definition.
     */
    static Statement updateObjectDefinition = null;
    
    /**
     * Statement to load object definition.
     */
    static Statement loadObjectDefinition = null;

    /**
     * Statement to load object timestamps.
     */
    static Statement loadObjectTimestamps = null;

    /**
     * Statement to delete object definition.
     */
    static Statement deleteObjectDefinition = null;
        
    /**
     * Statement to delete object definitions by type.
     */
    static Statement deleteObjectDefinitions = null;
    
    /**
     * Statement to delete object definitions by schema.
     */
    static Statement deleteObjectDefinitionsForSchema = null;
    
    /**
     * Statement to get list of object names for object definition type.
     */
    static Statement listEntityNamesDefinition = null;
    
    /**
     * Sets dataspace store.
     * 
     * @param dataspaceStore Dataspace.
     */
    public static void setDataspaceStore(DataspaceStore dataspaceStore) {
        store = dataspaceStore;
    }
    
    /**
     * Unload statements.
     */
    public static synchronized void unload() {
        // Clearing the cached statements makes the next call recompile them against the current
        // store and re-read the timestamp flag. Until setDataspaceStore is called again, the
        // public methods cannot create a session.
        store = null;
        saveObjectDefinition = null;        
        updateObjectDefinition = null;
        loadObjectDefinition = null;
        loadObjectTimestamps = null;
        deleteObjectDefinition = null;        
        deleteObjectDefinitions = null;
        deleteObjectDefinitionsForSchema = null;
        listEntityNamesDefinition = null;
    }

    /**
     * Save an object definition into DS system store.
     * 
     * If the definition with the same object type and name exists,
     * method throws an exception.
     *
     * @param session Session.
     * @param component Component which object definition to save.
     * @param type Object type
     * @param name Object name
     * @param def Object print definition
     * 
     * @exception DataspaceException In case of any error during operation execution;
     */
    static synchronized void saveSyntax(Session session, FabricComponent component, String type, String name, String def) {
        // While the session processes a log or recovery log, nothing is written and no error is
        // raised.
        if (session.isProcessingRecoveryLog() || session.isProcessingLog())
            return;

        // The statement is compiled once and cached in a shared static field. If SYSLDEF is not
        // found the method returns without saving or throwing, and the field stays null so a later
        // call tries again.
        if(saveObjectDefinition == null) {
            if(session.dataspaceStore.schemaManager.findSchemaObject("SYSLDEF", "SDS", 4) == null)
                return;
            
            // The timestamp flag is read only at compile time. With timestamps, all seven columns
            // are filled and CREATED and MODIFIED both get now(); without them, the five columns
            // are named explicitly. The cached form stays until unload.
            var sql = (DataspaceStore.sysldefHasTimestamps) ?
                    "insert into SDS.SYSLDEF  " 
                    + " values (?, ?, ?, ?, ?, now(), now())"
                        :                             
              "insert into SDS.SYSLDEF (COMPONENT_TYPE,COMPONENT_NAME,ENTITY_TYPE,ENTITY_NAME,DEFINITION) " 
              + " values (?, ?, ?, ?, ?)";
            saveObjectDefinition = session.compileStatement(sql);
        }
        // Single quotes are doubled before storing, so the stored text holds the doubled form even
        // though it is bound as a parameter. For example, "it's" is stored as "it''s". loadSyntax
        // undoes this at read time, so both sides must change together.
        def = def.replaceAll("'", "''");
        Result result;
        // With a statement counter above zero, the arguments go through the session context and
        // the cached statement runs directly. Otherwise executeCompiledStatement is used. The same
        // two-way split appears in every operation here and must keep the argument order of the
        // SQL placeholders.
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(
                new Object[] {
                    component.getType(),
                    component.getName(),
                    type,
                    name,
                    def
                });
            result = saveObjectDefinition.execute(session);
        } else {
            result = session.executeCompiledStatement(
                saveObjectDefinition,
                new Object[] {
                    component.getType(),
                    component.getName(),
                    type,
                    name,
                    def
                });
        }
        // The duplicate check runs before the result is examined, so duplicates are reported even
        // when the insert failed.
        checkSysldefDuplicates(session, "saveSyntax");
        // Exactly one row must be inserted. Any error, or a count other than one, is logged and
        // thrown.
        if(result.isError() ||
           result.getUpdateCount() != 1) {
            String cause;
            if(result.getException() != null)
                cause = result.getException().getMessage();
            else
                cause = "";
            String error = "Unable to store definition for '" + type + "." + name 
                    + "' object. " + cause;
            Trace.logError(SyntaxStore.class, error );
            throw new DataspaceException(error );
        }
    }
       
    /**
     * Updates the SYSLDEF.CREATED field with given date
     * 
     * @param session Session.
     * @param component Component which object definition to update.
     * @param type Object type
     * @param name Object name
     * @param created Creation timestamp
     * 
     * @exception DataspaceException In case of any error during operation execution;
     */
    static synchronized void updateCreatedAt(Session session, FabricComponent component, String type, String name, Timestamp created) {
        if (session.isProcessingRecoveryLog() || session.isProcessingLog())
            return;

        // This statement is compiled on every call and never cached. If SYSLDEF is missing, the
        // method returns without updating.
        if(session.dataspaceStore.schemaManager.findSchemaObject("SYSLDEF", "SDS", 4) == null)
            return;
        
        var sql = "update SDS.SYSLDEF " 
             + " set CREATED=? where COMPONENT_TYPE = ? and COMPONENT_NAME = ? and ENTITY_TYPE = ? and ENTITY_NAME = ?"; 
        var updateCreatedAtDefinition = session.compileStatement(sql);
        Result result;
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(
                new Object[] {                    
                    created,
                    component.getType(),
                    component.getName(),
                    type,
                    name
                });
            result = updateCreatedAtDefinition.execute(session);
        } else {
            result = session.executeCompiledStatement(
                updateCreatedAtDefinition,
                new Object[] {
                    created,
                    component.getType(),
                    component.getName(),
                    type,
                    name
                });
        }
        checkSysldefDuplicates(session, "updateCreatedAt");
        // A count other than one fails. This includes zero, when no row matches the component,
        // type and name.
        if(result.isError() ||
           result.getUpdateCount() != 1) {
            String cause;
            if(result.getException() != null)
                cause = result.getException().getMessage();
            else
                cause = "";
            var error = "Unable to update CREATED timestamp for " + " '" + type + "." + name + "'" + " object. " + cause;
            Trace.logError(SyntaxStore.class, error );
            throw new DataspaceException(error );
        }
    }
       
    /**
     * Save syntax in DS system store.
     * 
     * @param component Component to which object definition relates.
     * @param type Object type.
     * @param name Object name.
     * @param def Object print definition.
     */
    public static void saveSyntax(FabricComponent component, String type, String name, String def) {
         // A new SYS session is opened for each call and closed by try-with-resources, also when
         // the save throws.
         try(Session sysSession = createSession(component)) {
            saveSyntax(sysSession, component, type, name, def);
         }
    }
    
    /**
     * Update an object definition in DS system store.
     * 
     * If the definition with the same object type and name does not exist,
     * method throws an exception.
     *
     * @param session Session.
     * @param component Component which object definition to update.
     * @param type Object type
     * @param name Object name
     * @param def Object print definition
     * 
     * @exception DataspaceException In case of any error during operation execution;
     */
    static synchronized void updateSyntax(Session session, FabricComponent component, String type, 
            String name, String def) {
        if (session.isProcessingRecoveryLog() || session.isProcessingLog())
            return;

        if(updateObjectDefinition == null) {
            if(session.dataspaceStore.schemaManager.findSchemaObject("SYSLDEF", "SDS", 4) == null)
                return;

            // Only the timestamp form touches MODIFIED, so the loadSyntax order by MODIFIED
            // distinguishes rows only when timestamps are present.
            var sql =  (DataspaceStore.sysldefHasTimestamps) ?
                "update SDS.SYSLDEF  " 
                + " set DEFINITION = ?, MODIFIED=now()" 
                + " where COMPONENT_TYPE = ? and COMPONENT_NAME = ? "
                + "   and ENTITY_TYPE = ? and ENTITY_NAME = ?" :
             "update SDS.SYSLDEF  " 
                + " set DEFINITION = ?" 
                + " where COMPONENT_TYPE = ? and COMPONENT_NAME = ? "
                + "   and ENTITY_TYPE = ? and ENTITY_NAME = ?"; 

            updateObjectDefinition = session.compileStatement(sql);
        }
        def = def.replaceAll("'", "''");
        Result result;
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(
                new Object[] {
                    def,
                    component.getType(),
                    component.getName(),
                    type,
                    name
                });
            result = updateObjectDefinition.execute(session);
        } else {
            result = session.executeCompiledStatement(
                updateObjectDefinition,
                new Object[] {
                    def,
                    component.getType(),
                    component.getName(),
                    type,
                    name
                });
        }
        checkSysldefDuplicates(session, "update");
        // Updating a definition that does not exist affects zero rows and throws here.
        if(result.isError() ||
           result.getUpdateCount() != 1) {
            String cause;
            if(result.getException() != null)
                cause = result.getException().getMessage();
            else
                cause = "";
            var error = "Unable to update definition for '" + type + "." + name 
                    + "' object. " + cause;
            Trace.logError(SyntaxStore.class, error );
            throw new DataspaceException(error );
        }
    }
    
    /**
     * Checks SYSLDEF for duplicates and report them into trace
     * 
     * @param session Session.
     * @param operation Operation, for tracing
     */
    private static void checkSysldefDuplicates(Session session, String operation) {
        // Only Error is caught and logged here; exceptions still reach the caller of the save,
        // update or delete operation.
        try {
            var resolver = 
            	new TableDuplicatesResolver(
                    session.dataspaceStore,
                    ((TableCollection)session.dataspaceStore.schemaManager.findSchemaObject(
                        "SYSLDEF", "SDS", 4)).getBaseTable());

            // Entries whose duplicateValues map is empty are dropped. This keeps every remaining
            // entry non-empty, so the reduce(...).get() calls below always have a value.
            var tableDuplicates = 
                resolver.findDuplicates(
                    true, DataspaceStore.sysldefHasTimestamps ? new TableDuplicatesResolver.OrderBy(
                        "MODIFIED", true) : null).stream().filter(
                            d -> d.duplicateValues.size() > 0).collect(Collectors.toList());

            if(tableDuplicates.size() > 0) {
            	
                // This sums the distinct duplicate keys and the rows under them. For example,
                // entries {A:[r1,r2]} and {B:[r3]} give duplicatesKeysCount 2, duplicatesCount 3
                // and duplicatesValues "A;B". Keys within one entry are joined by ",", entries by
                // ";".
                Integer duplicatesKeysCount = 
                    tableDuplicates.stream().map(
                        d -> d.duplicateValues.keySet().size()).reduce(
                            (i1,i2)->i1+i2).get();

                Integer duplicatesCount = 
                    tableDuplicates.stream().map(
                        d -> d.duplicateValues.values().stream().map(
                            v -> v.size()).reduce(
                                (i1,i2)->i1+i2).get()).reduce(
                                    (i1,i2) -> i1+i2).get();

                String duplicatesValues = 
                    tableDuplicates.stream().map(
                        d -> d.duplicateValues.keySet().stream().collect(
                            Collectors.joining(","))).collect(
                                Collectors.joining(";"));

                Trace.logError(SyntaxStore.class,
                	"WARNING: Duplicates in SYSLDEF table after {}."
                	+ " currentStatementCounter: {}, duplicatesKeysCount: {}, duplicatesCount: {}, duplicatesValues: {},"
                	+ " currentStatement: {}",
                	operation,
                    session.getCurrentStatementCounter(),
                    duplicatesKeysCount,
                    duplicatesCount,
                    duplicatesValues,
                    (session.sessionContext != null &&
                     session.sessionContext.currentStatement != null)?
                    	session.sessionContext.currentStatement.sql : null);
            }
		} catch (Error error) {
            Trace.logError(SyntaxStore.class, "WARNING: failed to check SYSLDEF duplicates");
            Trace.logException(SyntaxStore.class, error, true);
		}
    }

    
    /**
     * Updates object definition in DS system store.
     * 
     * @param component Component to which object definition to save relates.
     * @param type Object type.
     * @param name Object name.
     * @param def Object print definition.
     */
    public static void updateSyntax(FabricComponent component, String type, String name, String def) {
        try(Session sysSession = createSession(component)) {
            updateSyntax(sysSession, component, type, name, def);
        }
    }
        
    /**
     * Load object definition from store.
     * 
     * @param session Session.
     * @param component Component to which object definition relates.
     * @param type Object type.
     * @param name Object name.
     * 
     * @return Object definition.
     * 
     * @throws DataspaceException If error occurred during operation execution.
     */    
    static synchronized String loadSyntax(Session session,
            FabricComponent component, String type, String name) {
        // Unlike the write operations, loading is not skipped during log processing. When SYSLDEF
        // is missing it returns null.
        if(loadObjectDefinition == null) {
            if(session.dataspaceStore.schemaManager.findSchemaObject("SYSLDEF", "SDS", 4) == null)
                return null;

            // With timestamps, rows are ordered by MODIFIED descending and only the first is read,
            // so when duplicate keys exist the most recently modified definition wins.
            loadObjectDefinition = session.compileStatement(
                "select DEFINITION from SDS.SYSLDEF  " 
                + " where COMPONENT_TYPE = ? and COMPONENT_NAME = ? "
                + "   and ENTITY_TYPE = ? and ENTITY_NAME = ?" 
                + (DataspaceStore.sysldefHasTimestamps ? " order by MODIFIED desc" : ""));
        }
        Result result;
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(
                new Object [] {
                    component.getType(),
                    component.getName(),
                    type,
                    name
                });
            result = loadObjectDefinition.execute(session);
        } else {
            result = session.executeCompiledStatement( 
                loadObjectDefinition, 
                new Object [] {
                    component.getType(),
                    component.getName(),
                    type,
                    name
                });
        }
        if(result.isError()) {
            String cause;
            if(result.getException() != null)
                cause = result.getException().getMessage();
            else
                cause = "";
            var error = "Unable to load definition for '" + type + "." + name 
                    + "' object. " + cause;
            Trace.logError(SyntaxStore.class, error );
            throw new DataspaceException(error );
        }
        // Null is returned both when no row matches and when the result carries no data.
        if(result.isData() &&
           result.getNavigator().first()) {
            result.getNavigator().first();
            String def = result.getNavigator().getCurrent(0).toString();
            if(def != null)
                def = def.replaceAll("''", "'");
            return def;
        } else
            return null;
    }
    
    /**
     * Load syntax from store.
     * 
     * @param component Component to which object definition relates.
     * @param type Object type.
     * @param name Object name.
     * 
     * @return Object definition.
     */
    public static String loadSyntax(FabricComponent component, String type, String name) {
    	String result;
         // The session is closed before the loaded definition is returned; a null result means no
         // definition or no SYSLDEF table.
         try(Session sysSession = createSession(component)) {
            result = loadSyntax(sysSession, component, type, name);
         }
         return result;
    }
    /**
     * Load object timestamps from store.
     * 
     * @param component Component to which object definition relates.
     * @param type Object type.
     * @param name Object name.
     * 
     * @return Pair of timestamps<created, modified>. In case of any error or missing timestamps returns 
     *   pair timestamps <null,null>. 
     */
    static synchronized Pair<Timestamp, Timestamp> loadObjectTimestamps(Session session, 
    	FabricComponent component, String type, String name) {
        // Three outcomes differ here: null when SYSLDEF is missing, and a pair of nulls when the
        // table has no timestamp columns. In that case the statement stays uncompiled, so the
        // check repeats on every call. Load errors are also logged and turned into a pair of nulls
        // rather than thrown.
        if(loadObjectTimestamps == null) {
            if(session.dataspaceStore.schemaManager.findSchemaObject("SYSLDEF", "SDS", 4) == null)
                return null;
            
            if(!DataspaceStore.sysldefHasTimestamps)
            	return new Pair<Timestamp, Timestamp>(null, null);

            loadObjectTimestamps = session.compileStatement(
                "select CREATED, MODIFIED from SDS.SYSLDEF  " 
                + " where COMPONENT_TYPE = ? and COMPONENT_NAME = ? "
                + "   and ENTITY_TYPE = ? and ENTITY_NAME = ?" 
                + " order by MODIFIED desc");
        }
        Result result;
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(
                new Object [] {
                    component.getType(),
                    component.getName(),
                    type,
                    name
                });
            result = loadObjectTimestamps.execute(session);
        } else {
            result = session.executeCompiledStatement( 
                loadObjectTimestamps, 
                new Object [] {
                    component.getType(),
                    component.getName(),
                    type,
                    name
                });
        }
        if(result.isError()) {
            String cause;
            if(result.getException() != null)
                cause = result.getException().getMessage();
            else
                cause = "";
            var error = "Unable to load definition for '" + type + "." + name 
                    + "' object. " + cause;
            Trace.logError(SyntaxStore.class, error );
            return new Pair<Timestamp, Timestamp>(null, null);
        }
        if (result.isData() && result.getNavigator().first()) {
            result.getNavigator().first();
            var created = (TimestampData) result.getNavigator().getCurrent(0);
            var modified = (TimestampData) result.getNavigator().getCurrent(1);
            
	        // Zero stands for a missing value from here on. It is not converted and becomes a null
	        // Timestamp.
	        long createdMillis = created != null ? created.getMilliseconds() : 0;
	        long modifiedMillis = modified != null ? modified.getMilliseconds() : 0;
	        
	        // When the session has a calendar, the milliseconds are shifted into it. Zero is left
	        // as zero so a missing value stays missing.
	        if (session.getCalendar() != null) {
		        createdMillis = (createdMillis != 0)?DataspaceDateTime.convertMillisToCalendar(session.getCalendar(),createdMillis):0;
		        modifiedMillis = (modifiedMillis != 0)?DataspaceDateTime.convertMillisToCalendar(session.getCalendar(), modifiedMillis):0;
	        }
	        
	        var createdTimestamp = (createdMillis != 0) ? new Timestamp(createdMillis) : null;
	        var modifiedTimestamp = (modifiedMillis != 0) ? new Timestamp(modifiedMillis) : null;
	        // setNanos replaces the whole fractional second of the Timestamp with the stored
	        // nanoseconds, so sub-second precision comes from the stored value, not from the
	        // converted milliseconds.
	        if (created != null)
	        	createdTimestamp.setNanos(created.getNanos());
	        if (modified != null)
	        	modifiedTimestamp.setNanos(modified.getNanos());       
	        return new Pair<Timestamp, Timestamp>(createdTimestamp, modifiedTimestamp);
        } else
            return new Pair<Timestamp, Timestamp>(null, null);
    }
    
    /**
     * Delete object definition from system store.
     * 
     * @param session Session.
     * @param component Component to which object definition to delete relates.
     * @param type Object type
     * @param name Object name
     * 
     * @throws DataspaceException If error occurred during operation execution.
     */
    static synchronized void deleteSyntax(Session session,
            FabricComponent component, String type, String name) {
        if (session.isProcessingRecoveryLog() || session.isProcessingLog())
            return;

        // This statement is compiled without first looking up SYSLDEF, unlike the save, update and
        // load paths.
        if(deleteObjectDefinition == null)
            deleteObjectDefinition = session.compileStatement(
                "delete from SDS.SYSLDEF  " 
                + " where COMPONENT_TYPE = ? and COMPONENT_NAME = ? "
                + "  and ENTITY_TYPE = ? and ENTITY_NAME = ? ");
        
        Object[] arguments = new Object[] {
            component.getType(),
            component.getName(),
            type,
            name
        };
        Result result;
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(arguments);
            result = deleteObjectDefinition.execute(session);
        } else
            result = session.executeCompiledStatement(
                deleteObjectDefinition, arguments);
        // Only an error fails the delete. Deleting a definition that does not exist succeeds
        // silently.
        if(result.isError()) {
            String cause;
            if(result.getException() != null)
                cause = result.getException().getMessage();
            else
                cause = "";
            String error = "Unable to delete definition for '" + type + "." + name 
                    + "' object. " + cause;
            Trace.logError(SyntaxStore.class, error );
            throw new DataspaceException(error );
        }
    }
    
    /**
     * Delete all object definitions of specific object type from store.
     * 
     * @param session Session.
     * @param component Component to which object definition to delete relates.
     * @param type Object type
     * 
     * @throws DataspaceException If error occurred during operation execution.
     */
    static synchronized void deleteSyntaxes(Session session,
            FabricComponent component, String type) {
        if (session.isProcessingRecoveryLog() || session.isProcessingLog())
            return;

        if(deleteObjectDefinitions == null)
            deleteObjectDefinitions = session.compileStatement(
                "delete from SDS.SYSLDEF  " 
                + " where COMPONENT_TYPE = ? and COMPONENT_NAME = ? "
                + "  and ENTITY_TYPE = ?");
        
        Object[] arguments = new Object[] {
            component.getType(),
            component.getName(),
            type
        };
        Result result;
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(arguments);
            result = deleteObjectDefinitions.execute(session);
        } else {
            result = session.executeCompiledStatement(
                deleteObjectDefinitions, arguments);
        }
        // Removing zero definitions of a type is not an error.
        if(result.isError()) {
            String cause;
            if(result.getException() != null)
                cause = result.getException().getMessage();
            else
                cause = "";
            String error = "Unable to delete definitions for " + component.getType() + "." +
                    component.getName() + "." + type + ". " + cause;
            Trace.logError(SyntaxStore.class, error );
            throw new DataspaceException(error );
        }
    }
    
    /**
     * Delete all object definitions in store for specific component.
     * 
     * @param session Session.
     * @param component Component to which object definitions to delete relate.
     * 
     * @throws DataspaceException If error occurred during operation execution.
     */
    static synchronized void deleteSyntaxes(Session session,
            FabricComponent component) {
        if (session.isProcessingRecoveryLog() || session.isProcessingLog()) return;

        // The statement is compiled through an admin session when the given session is not admin,
        // but it is executed with the given session.
        deleteObjectDefinitionsForSchema = compileAsAdmin(session, component,
            deleteObjectDefinitionsForSchema, 
            "delete from SDS.SYSLDEF  " 
            + " where COMPONENT_TYPE = ? and COMPONENT_NAME = ?");
        
        Object[] arguments = new Object[] {
            component.getType(),
            component.getName()
        };
        Result result;
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(arguments);
            result = deleteObjectDefinitionsForSchema.execute(session);
        } else {
            result = session.executeCompiledStatement(
                deleteObjectDefinitionsForSchema, arguments);
        }       
        // Duplicates are checked after a component-wide delete, even when the delete failed.
        checkSysldefDuplicates(session, "delete");
        if(result.isError()) {
            String cause;
            if(result.getException() != null)
                cause = Utils.formatExceptionWithUnrepeatedCauses(result.getException());
            else
                cause = "";
            String error = "Unable to delete definitions for schema " + component.getType() + "." +
                component.getName() + ". " + cause;
            Trace.logError(SyntaxStore.class, error );
            throw new DataspaceException(error );
        }
    }
    
    /**
     * Delete syntax from system store.
     * 
     * @param component Component to which object definition to delete relates.
     * @param type Object type.
     *  If type is null method deletes whole provided component.
     * @param name Object name.
     *  If name is null method deletes all object definitins of the specified type.
     * 
     * @throws DataspaceException If error occurred during operation execution.
     */
    public static void deleteSyntax(FabricComponent component, String type, String name) {
         try(Session sysSession = createSession(component)) {
             // The most specific delete is chosen: a non-null name deletes one definition, even
             // with a null type. A null name with a type deletes all of that type. Both null
             // delete every definition of the component.
             if (name != null)
                 deleteSyntax(sysSession, component, type, name);
             else if (type != null)
                 deleteSyntaxes(sysSession, component, type);
             else
                 deleteSyntaxes(sysSession, component);
         }
    }
     
    /**
     * Get a list of object names for provided object type.
     * 
     * @param session Session.
     * @param component Component from which to retrieve object information.
     * @param type Object type.
     * 
     * @return List of object names for specified object type.
     *  If here is no objects of provided type the result list is empty.
     *  
     * @throws DataspaceException If error occurred during operation execution.
     */
    static synchronized List<String> listEntityNames(Session session,
            FabricComponent component, String type) {
        if(listEntityNamesDefinition == null)
            listEntityNamesDefinition = session.compileStatement(
                "select ENTITY_NAME from SDS.SYSLDEF  "
                + " where COMPONENT_TYPE = ? and COMPONENT_NAME = ? "
                + "  and ENTITY_TYPE = ?");

        Result result;
        if(session.getCurrentStatementCounter() > 0) {
            session.sessionContext.setDynamicArguments(
                new Object [] {
                    component.getType(),
                    component.getName(),
                    type
                });
            result = listEntityNamesDefinition.execute(session);
        } else {
            result = session.executeCompiledStatement(
                listEntityNamesDefinition,
                new Object [] {
                    component.getType(),
                    component.getName(),
                    type
                });
        }
        if(result.isError()) {
            String cause;
            if(result.getException() != null)
                cause = result.getException().getMessage();
            else
                cause = "";
            var error = "Unable to get entity names definition for " + 
                component.getType() + "." +
                component.getName() + "." + type + " object. " + cause;
            Trace.logError(SyntaxStore.class, error );
            throw new DataspaceException(error );
        }
        
        List<String> names = new ArrayList<String>();
        // Each row's first column is taken as a String. No matching rows give an empty list, never
        // null.
        while(result.navigator.next())
            names.add((String)result.navigator.getCurrent()[0]);
        return names;
    }
    
    /**
     * Get a list of object names for provided object type.
     * 
     * @param component Component from which to retrieve object information.
     * @param type Object type.
     * 
     * @return List of object names for specified object type.
     *  If here is no objects of provided type the result list is empty.
     *  
     * @throws DataspaceException If error occurred during operation execution.
     */
    public static List<String> listEntityNames(FabricComponent component, String type) {
		List<String> result;
        try(Session sysSession = createSession(component)){
            result = listEntityNames(sysSession, component, type);
        }
        return result;
    }      
           
    /**
     * Creates admin session.
     * 
     * @param component Component.
     * 
     * @return Session.
     */
    private static Session createSession(FabricComponent component) {
        // setDataspaceStore must have been called and not undone by unload. A missing SYS
        // dataspace throws DataspaceException.
        AbstractDataspace dataspace = (AbstractDataspace)store.schemaManager.findSchema(
            "SYS");
        if(dataspace != null)
            return dataspace.createSession();
        else
            throw new DataspaceException(
                "Dataspace 'SYS' not found.");
    }
    
    /**
     * Compiles provided statement using provided session as admin if needed.
     * 
     * @param session Session.
     * @param component Component to use in creating session if the session is not admin.
     * @param statement Statement to compile ot return when not null.
     * @param sql Sql statement to compile.
     */
    private static Statement compileAsAdmin(Session session, 
        FabricComponent component, Statement statement, String sql) {
        // A statement that is already compiled is returned unchanged without creating any session.
        if(statement == null) {
            Session compileSession = session;
            if(!session.isAdmin())
                compileSession = createSession(component);
            try {
                statement = compileSession.compileStatement(sql); 
            } finally {
                // Only a session created here is closed; the caller's session stays open even when
                // compilation throws.
                if(compileSession != session)
                    compileSession.close();
            }
        }
        return statement;
    }
}
