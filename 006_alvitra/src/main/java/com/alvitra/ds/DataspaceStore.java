package com.alvitra.ds;

import com.alvitra.ds.schema.SchemaManager;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.session.SessionManager;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sef.security.User;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The store of a dataspace: its files, its event log, the dataspaces defined in it and the SQL
 * engine its sessions run on (an embedded in-memory HSQLDB database of its own).
 */
public class DataspaceStore {
    private static final AtomicInteger STORES = new AtomicInteger();

    public final DataspaceLogger dataspaceLogger = new DataspaceLogger();
    public final SchemaManager schemaManager = new SchemaManager();
    public final TransactionManager txManager = new TransactionManager();
    public final SessionManager collectionSessionManager = new SessionManager(this);
    private final String url = "jdbc:hsqldb:mem:dataspace-store-" + STORES.incrementAndGet();

    /** The context of the node the store runs in. */
    public static RuntimeContext getContext() {
        return RuntimeContext.getInstance();
    }

    /**
     * Opens a session for a user; a null user gets a system session.
     */
    public Session connect(User user) {
        try {
            Connection connection = DriverManager.getConnection(url, "SA", "");
            connection.setAutoCommit(false);
            return new Session(this, user, connection);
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
