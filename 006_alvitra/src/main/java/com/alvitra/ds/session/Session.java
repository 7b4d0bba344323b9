package com.alvitra.ds.session;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.navigator.RowSetNavigatorClient;
import com.alvitra.ds.parser.statement.Statement;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.types.TimeData;
import com.alvitra.ds.types.TimestampData;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.sef.security.User;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's session on a dataspace store. Its statements run on the store's SQL engine (an
 * embedded HSQLDB database), each committed when it completes; TIMESTAMP and
 * TIME values come back as the dataspace's own TimestampData and TimeData.
 */
public class Session implements AutoCloseable {
    /** The session whose statement the current thread runs. */
    public static final ThreadLocal<Session> sessionThreadLocal = new ThreadLocal<>();

    public final DataspaceStore dataspaceStore;
    public final SessionContext sessionContext = new SessionContext();
    /** The drop box file systems the session's statements opened, by drop box and user. */
    public final Map<String, FileSystem> dropBoxFileSystems = new HashMap<>();
    public boolean isProcessingRecoveryLog;
    private final User user;
    private final Connection connection;
    private String dataspace;
    private boolean replicationDisabled;
    private long requestTimeout;
    private int currentStatementCounter;

    public Session(DataspaceStore dataspaceStore, User user, Connection connection) {
        this.dataspaceStore = dataspaceStore;
        this.user = user;
        this.connection = connection;
    }

    /** The user's name; a system session runs as the node's user. */
    public String getUsername() {
        return user != null ? user.getName().toString() : DataspaceStore.getContext().getUserName();
    }

    /** The character set of the session's text. */
    public Charset getSessionCCSID() {
        return StandardCharsets.UTF_8;
    }

    /** A system session (no user) or an administrator's. */
    public boolean isAdmin() {
        return user == null || user.isAdministrator();
    }

    public boolean isProcessingRecoveryLog() {
        return isProcessingRecoveryLog;
    }

    /** The store replays no log of its own (its SQL engine recovers its rows itself). */
    public boolean isProcessingLog() {
        return false;
    }

    /** The number of statements of this session running now (more than 0 inside a statement). */
    public int getCurrentStatementCounter() {
        return currentStatementCounter;
    }

    /** The session works in the dataspace time zone; no client calendar is set here. */
    public Calendar getCalendar() {
        return null;
    }

    public void setDataspace(String dataspace) {
        this.dataspace = dataspace;
    }

    public void disableReplication(boolean disable) {
        replicationDisabled = disable;
    }

    /**
     * @param timeout milliseconds a statement may run, 0 for no limit.
     */
    public void setRequestTimeout(long timeout) {
        requestTimeout = timeout;
    }

    /**
     * Checks the statement compiles on the store's engine.
     */
    public Statement compileStatement(String sql) {
        try (PreparedStatement prepared = connection.prepareStatement(sql)) {
            return new Statement(sql);
        } catch (SQLException error) {
            throw new DataspaceException("Statement does not compile: " + error.getMessage(), error);
        }
    }

    /**
     * Runs a statement; an SQL error comes back in the result, not thrown.
     */
    public Result executeDirectStatement(String sql) {
        return executeCompiledStatement(new Statement(sql), new Object[0]);
    }

    public Result executeCompiledStatement(Statement statement, Object[] arguments) {
        Statement outer = sessionContext.currentStatement;
        Session outerSession = sessionThreadLocal.get();
        sessionContext.currentStatement = statement;
        sessionThreadLocal.set(this);
        currentStatementCounter++;
        try (PreparedStatement prepared = connection.prepareStatement(statement.sql)) {
            for (int i = 0; i < arguments.length; i++) {
                Object argument = arguments[i];
                if (argument instanceof TimestampData) {
                    Timestamp timestamp = new Timestamp(((TimestampData) argument).getMilliseconds());
                    timestamp.setNanos(((TimestampData) argument).getNanos());
                    argument = timestamp;
                } else if (argument instanceof TimeData) {
                    argument = new Time(((TimeData) argument).getMilliseconds());
                }
                prepared.setObject(i + 1, argument);
            }
            if (requestTimeout > 0) {
                prepared.setQueryTimeout((int) Math.max(1, requestTimeout / 1000));
            }
            if (!prepared.execute()) {
                return Result.newUpdateCountResult(prepared.getUpdateCount());
            }
            try (ResultSet rows = prepared.getResultSet()) {
                return dataResult(rows);
            }
        } catch (SQLException error) {
            return Result.newErrorResult(error);
        } finally {
            currentStatementCounter--;
            sessionContext.currentStatement = outer;
            sessionThreadLocal.set(outerSession);
        }
    }

    private static Result dataResult(ResultSet rows) throws SQLException {
        ResultSetMetaData meta = rows.getMetaData();
        String[] names = new String[meta.getColumnCount()];
        JDBCType[] types = new JDBCType[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = meta.getColumnLabel(i + 1);
            types[i] = JDBCType.valueOf(meta.getColumnType(i + 1));
        }
        RowSetNavigatorClient navigator = new RowSetNavigatorClient();
        while (rows.next()) {
            Object[] row = new Object[names.length];
            for (int i = 0; i < row.length; i++) {
                Object value = rows.getObject(i + 1);
                if (value instanceof Timestamp) {
                    value = new TimestampData(((Timestamp) value).getTime(), ((Timestamp) value).getNanos());
                } else if (value instanceof Time) {
                    value = new TimeData(((Time) value).getTime());
                }
                row[i] = value;
            }
            navigator.add(row);
        }
        return Result.newDataResult(names, types, navigator);
    }

    public void commit(boolean chain) {
        try {
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException error) {
            throw new DataspaceException("Commit failed.", error);
        }
    }

    public void rollback(boolean chain) {
        try {
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException error) {
            throw new DataspaceException("Rollback failed.", error);
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException error) {
            throw new DataspaceException("Closing the session failed.", error);
        }
    }
}
