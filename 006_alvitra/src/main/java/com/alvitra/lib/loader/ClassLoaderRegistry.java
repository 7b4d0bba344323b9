package com.alvitra.lib.loader;

/**
 * The class loaders a context loads application and service classes from.
 */
public interface ClassLoaderRegistry {

    /** The loader that the context's classes are looked up through. */
    ClassLoader getSystemClassLoaderChain();
}
