package com.alvitra.runtime;

import com.alvitra.sdo.operation.SLCallable;

/**
 * The context of a running node, on which its management operations are called.
 */
public class RuntimeContext implements SLCallable {
    private static RuntimeContext instance;

    /** The context of the node this JVM runs. */
    public static synchronized RuntimeContext getInstance() {
        if (instance == null) {
            instance = new RuntimeContext();
        }
        return instance;
    }

    /** The class loader the node's classes and services are loaded from. */
    public ClassLoader getSystemClassLoaderChain() {
        return RuntimeContext.class.getClassLoader();
    }
}
