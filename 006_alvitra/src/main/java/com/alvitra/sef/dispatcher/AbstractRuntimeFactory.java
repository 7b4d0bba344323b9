package com.alvitra.sef.dispatcher;

import com.alvitra.runtime.RuntimeContext;

/**
 * The base of the node's helpers: the context of the node they run in.
 */
public abstract class AbstractRuntimeFactory {

    public static RuntimeContext getContext() {
        return RuntimeContext.getInstance();
    }
}
