package com.alvitra.runtime.mf.operation.repository;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sef.dispatcher.AbstractOperation;

/**
 * An operation on the node's repository of archives and service configurations.
 */
public abstract class AbstractRepositoryOperation extends AbstractOperation<RuntimeContext> {

    /**
     * @param mnode whether the operation runs on a management node, which could address the
     *        repository of its cluster; this node has none, so it works on its own repository
     */
    protected AbstractRepositoryOperation(boolean mnode) {
    }
}
