package com.alvitra.sef.dispatcher;

import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.slex.lang.AbstractDSLOperation;

/**
 * An operation of the management framework, run on the callable it is given (a node's
 * {@link com.alvitra.runtime.RuntimeContext} or a tool).
 */
public abstract class AbstractOperation<T extends SLCallable> extends AbstractDSLOperation<T> {
}
