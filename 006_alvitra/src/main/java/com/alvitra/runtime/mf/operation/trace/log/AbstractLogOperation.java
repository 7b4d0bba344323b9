package com.alvitra.runtime.mf.operation.trace.log;

import com.alvitra.lib.utils.SQLType;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sdo.rowset.MetaDataException;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sef.dispatcher.AbstractOperation;

/**
 * An operation on the node's log.
 */
public abstract class AbstractLogOperation<T extends SLCallable> extends AbstractOperation<T> {

    /**
     * @param mnode whether the operation runs on a management node, which could address the log of
     *        another node of its cluster; this node has no cluster, so it works on its own log
     */
    protected AbstractLogOperation(boolean mnode) {
    }

    /** The modifier that names another node of the cluster; there is none, so none is added. */
    protected void addNodeModifier() {
    }

    /** Adds a text column of the name. */
    protected static void addColumn(RowMetaData meta, String name) {
        try {
            meta.addColumn(name, SQLType.VARCHAR, true);
        } catch (MetaDataException exception) {
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }
    }
}
