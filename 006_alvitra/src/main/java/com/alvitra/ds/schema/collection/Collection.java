package com.alvitra.ds.schema.collection;

import com.alvitra.cli.ds.CollectionType;
import com.alvitra.ds.replication.ReplicationSource;
import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.schema.table.Table;
import com.alvitra.ds.session.Session;

/**
 * A collection of a dataspace: rows kept in its base table, opened and closed with the dataspace.
 */
public interface Collection extends SchemaObject {
    void open(Session session);

    void close();

    CollectionType getCollectionType();

    ReplicationSource getReplicationSource();

    Table getBaseTable();

    String getSQLForReplication(String name);
}
