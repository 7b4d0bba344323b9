package com.alvitra.ds.session;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.navigator.RowSetNavigatorClient;
import com.alvitra.ds.result.Result;
import com.alvitra.sef.security.User;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A user's session on a dataspace store. Its statements run on the store's SQL engine (an
 * embedded HSQLDB database) in one transaction until it is committed or rolled back.
 */
public class Session implements AutoCloseable {
    public final DataspaceStore dataspaceStore;
    public boolean isProcessingRecoveryLog;
    private final User user;
    private final Connection connection;
    private String dataspace;
    private boolean replicationDisabled;
    private long requestTimeout;

    public Session(DataspaceStore dataspaceStore, User user, Connection connection) {
        this.dataspaceStore = dataspaceStore;
        this.user = user;
        this.connection = connection;
    }

    public User getUser() {
        return user;
    }

    public void setDataspace(String dataspace) {
        this.dataspace = dataspace;
    }

    public String getDataspace() {
        return dataspace;
    }

    public void disableReplication(boolean disable) {
        replicationDisabled = disable;
    }

    public boolean isReplicationDisabled() {
        return replicationDisabled;
    }

    /**
     * @param timeout milliseconds a statement may run, 0 for no limit.
     */
    public void setRequestTimeout(long timeout) {
        requestTimeout = timeout;
    }

    /**
     * Runs a statement; an SQL error comes back in the result, not thrown.
     */
    public Result executeDirectStatement(String sql) {
        try (Statement statement = connection.createStatement()) {
            if (requestTimeout > 0) {
                statement.setQueryTimeout((int) Math.max(1, requestTimeout / 1000));
            }
            if (!statement.execute(sql)) {
                return Result.newUpdateCountResult(statement.getUpdateCount());
            }
            try (ResultSet rows = statement.getResultSet()) {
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
                        row[i] = rows.getObject(i + 1);
                    }
                    navigator.add(row);
                }
                return Result.newDataResult(names, types, navigator);
            }
        } catch (SQLException error) {
            return Result.newErrorResult(error);
        }
    }

    public void commit(boolean chain) {
        try {
            connection.commit();
        } catch (SQLException error) {
            throw new DataspaceException("Commit failed.", error);
        }
    }

    public void rollback(boolean chain) {
        try {
            connection.rollback();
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
