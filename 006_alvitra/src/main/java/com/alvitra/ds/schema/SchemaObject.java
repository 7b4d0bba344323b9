package com.alvitra.ds.schema;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.lib.OrderedHashSet;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.state.DataspaceStateHolder;

/**
 * An object defined in a dataspace: a collection, trigger, function, actor, server, timer, type...
 * What an object does not keep of its own (its kind, SQL, references) is told from its name, or
 * is none.
 */
public interface SchemaObject {
    NameManager.ObjectName getObjectName();

    /** The state of the object; an object that cannot fail has a valid one. */
    default DataspaceStateHolder aggregateObjectStateHolder() {
        return new DataspaceStateHolder();
    }

    default void recompileObject(Session session) {
    }

    /** The kind of object (object type code). */
    default int getObjectType() {
        return getObjectName().type;
    }

    default NameManager.ObjectName getSchemaName() {
        return getObjectName().schema;
    }

    default NameManager.ObjectName getCatalogName() {
        return null;
    }

    default Grantee getOwner() {
        return getObjectName().owner;
    }

    /** The names of the objects this one refers to. */
    default OrderedHashSet getReferences() {
        return new OrderedHashSet();
    }

    default OrderedHashSet getComponents() {
        return null;
    }

    default void compile(Session session, SchemaObject parentObject) {
    }

    /** The statement that defines the object, or null for an object defined by no statement. */
    default String getSQL() {
        return getSQL(getObjectName().getSchemaQualifiedStatementName());
    }

    default String getSQL(String name) {
        return null;
    }

    default long getChangeTimestamp() {
        return 0;
    }
}
