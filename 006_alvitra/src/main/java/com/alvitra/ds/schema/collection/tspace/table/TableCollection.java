/*
 * Wraps one Table as a collection of kind TABLE, taking its name and defining statements from that
 * table. Opening, closing, recompiling and validate do nothing. validateTypes returns a new
 * InvalidTypes on each call without checking anything. The state holder is one instance kept for
 * the collection's life.
 */
package com.alvitra.ds.schema.collection.tspace.table;

import com.alvitra.cli.ds.CollectionType;
import com.alvitra.ds.NameManager;
import com.alvitra.ds.persist.TableTypesValidator;
import com.alvitra.ds.replication.ReplicationSource;
import com.alvitra.ds.schema.collection.AbstractCollection;
import com.alvitra.ds.schema.table.Table;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.state.DataspaceStateHolder;

/**
 * A table collection of a table space: rows of one table. The rows stay in the store's SQL
 * engine, so opening and closing the collection have nothing to start or stop.
 */
public class TableCollection extends AbstractCollection {
    private final Table baseTable;
    private final DataspaceStateHolder stateHolder = new DataspaceStateHolder();
    private ReplicationSource replicationSource;

    public TableCollection(Table baseTable) {
        this.baseTable = baseTable;
    }

    @Override
    public NameManager.ObjectName getObjectName() {
        return baseTable.getObjectName();
    }

    @Override
    public Table getBaseTable() {
        return baseTable;
    }

    @Override
    public CollectionType getCollectionType() {
        return CollectionType.TABLE;
    }

    @Override
    public ReplicationSource getReplicationSource() {
        return replicationSource;
    }

    @Override
    public String getSQL(String name) {
        return baseTable.getSQL(name);
    }

    @Override
    public String getSQLForReplication(String name) {
        // Replication gets the same CREATE TABLE statement as getSQL, built from the base table's
        // columns under the given name.
        return baseTable.getSQL(name);
    }

    @Override
    public void open(Session session) {
    }

    @Override
    public void close() {
    }

    @Override
    public DataspaceStateHolder aggregateObjectStateHolder() {
        // The same holder is returned on every call, so suspect marks set on it persist.
        // SchemaObject's default makes a new holder on each call instead.
        return stateHolder;
    }

    @Override
    public void recompileObject(Session session) {
    }

    @Override
    public void validate(boolean withLobs, int level) {
    }

    @Override
    public TableTypesValidator.InvalidTypes validateTypes(int level, TableTypesValidator.NormalizeScope scope) {
        return new TableTypesValidator.InvalidTypes();
    }
}
