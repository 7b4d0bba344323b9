package com.alvitra.ds;

import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.persist.index.Index;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.ds.schema.SchemaManager;
import com.alvitra.ds.schema.SyntaxStore;
import com.alvitra.ds.schema.collection.tspace.table.TableCollection;
import com.alvitra.ds.schema.column.ColumnSchema;
import com.alvitra.ds.schema.table.Table;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.session.SessionManager;
import com.alvitra.ds.types.Charset;
import com.alvitra.ds.types.Type;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sef.FabricNamingException;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.security.User;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The store of a dataspace: its files, its event log, the dataspaces defined in it and the SQL
 * engine its sessions run on (an embedded in-memory HSQLDB database of its own).
 */
public class DataspaceStore {
    private static final AtomicInteger STORES = new AtomicInteger();

    /** Whether SDS.SYSLDEF has its CREATED and MODIFIED columns; a store made here has. */
    public static boolean sysldefHasTimestamps = true;

    public final DataspaceLogger dataspaceLogger = new DataspaceLogger();
    /** The directory of the store's files (the setting alvitra.dataspace.location, default "dataspace"). */
    public String dataspaceLocation = System.getProperty("alvitra.dataspace.location", "dataspace");
    public final SchemaManager schemaManager = new SchemaManager();
    public final TransactionManager txManager = new TransactionManager();
    public final SessionManager collectionSessionManager = new SessionManager(this);
    private final String url = "jdbc:hsqldb:mem:dataspace-store-" + STORES.incrementAndGet();

    /**
     * Opens the store with its system dataspaces: SYS (the catalog, on whose sessions the object
     * definitions are stored) and SDS, which keeps the definitions of the components' objects
     * (SDS.SYSLDEF, one row per object, unique by component and object) and the recovery log.
     * SYS keeps the character sets and type domains of the system schemas (SqlInvariants).
     */
    public void open() throws FabricNamingException {
        Grantee system = SqlInvariants.SYS_SCHEMA_NAME.owner;
        try (Session session = collectionSessionManager.newSysSession()) {
            for (NameManager.ObjectName name : new NameManager.ObjectName[] { SqlInvariants.SYS_SCHEMA_NAME, SqlInvariants.SDS_SCHEMA_NAME }) {
                Dataspace dataspace = new Dataspace(name, DataspaceType.TSPACE, EventScope.LOCAL, system, this);
                dataspace.init(session);
                dataspace.open(session);
            }
            AbstractDataspace sys = (AbstractDataspace) schemaManager.findSchema(SqlInvariants.SYS_SCHEMA);
            for (Charset charset : new Charset[] { SqlInvariants.SQL_TEXT, SqlInvariants.SQL_IDENTIFIER_CHARSET, SqlInvariants.SQL_CHARACTER,
                    SqlInvariants.ASCII_GRAPHIC, SqlInvariants.GRAPHIC_IRV, SqlInvariants.ASCII_FULL, SqlInvariants.ISO8BIT,
                    SqlInvariants.LATIN1, SqlInvariants.UTF32, SqlInvariants.UTF16, SqlInvariants.UTF8 }) {
                sys.getCharsetLookup().add(charset);
            }
            for (Type domain : new Type[] { SqlInvariants.CARDINAL_NUMBER, SqlInvariants.YES_OR_NO, SqlInvariants.CHARACTER_DATA,
                    SqlInvariants.SQL_IDENTIFIER, SqlInvariants.TIME_STAMP }) {
                sys.getTypeLookup().add(domain);
            }
            NameManager.ObjectName sds = schemaManager.findSchema("SDS").getObjectName();
            Index key = new Index(new NameManager.ObjectName("SYS_PK_SYSLDEF", sds, system), new int[] { 0, 1, 2, 3 }, true);
            Table sysldef = new Table(new NameManager.ObjectName("SYSLDEF", sds, system),
                    List.of(new ColumnSchema("COMPONENT_TYPE", new Type(Types.VARCHAR, "VARCHAR(64)")),
                            new ColumnSchema("COMPONENT_NAME", new Type(Types.VARCHAR, "VARCHAR(256)")),
                            new ColumnSchema("ENTITY_TYPE", new Type(Types.VARCHAR, "VARCHAR(64)")),
                            new ColumnSchema("ENTITY_NAME", new Type(Types.VARCHAR, "VARCHAR(256)")),
                            new ColumnSchema("DEFINITION", new Type(Types.LONGVARCHAR, "LONGVARCHAR")),
                            new ColumnSchema("CREATED", new Type(Types.TIMESTAMP, "TIMESTAMP")),
                            new ColumnSchema("MODIFIED", new Type(Types.TIMESTAMP, "TIMESTAMP"))),
                    List.of(key), key);
            for (String sql : new String[] { sysldef.getSQL(), "CREATE TABLE SDS.RECOVERY_LOG (DATASPACE VARCHAR(128))" }) {
                Result result = session.executeDirectStatement(sql);
                if (result.isError()) {
                    throw new DataspaceException("Opening the dataspace store failed.", result.getException());
                }
            }
            schemaManager.findSchema("SDS").getObjectSet(4).add(new TableCollection(sysldef));
            session.commit(false);
        }
        SyntaxStore.setDataspaceStore(this);
    }

    /** The context of the node the store runs in. */
    public static RuntimeContext getContext() {
        return RuntimeContext.getInstance();
    }

    /**
     * Opens a session for a user; a null user gets a system session.
     */
    public Session connect(User user) {
        try {
            return new Session(this, user, DriverManager.getConnection(url, "SA", ""));
        } catch (SQLException error) {
            throw new DataspaceException("Connecting to the dataspace store failed.", error);
        }
    }

    public SessionManager getSessionManager() {
        return collectionSessionManager;
    }

    /**
     * Actionable events and advisories are kept by the node's event services, which raise none
     * into this store: a dataspace here has none.
     */
    public boolean existsActionableEvent(Session session, String dataspace, String eventId) {
        return false;
    }

    public List<String> listActionableEvents(Session session, String dataspace) {
        return Collections.emptyList();
    }

    public boolean hasAdvisories(Session session, String dataspace) {
        return false;
    }
}
