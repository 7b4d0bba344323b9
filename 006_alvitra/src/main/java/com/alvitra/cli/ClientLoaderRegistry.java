package com.alvitra.cli;

import com.alvitra.lib.loader.ClassLoaderRegistry;

/**
 * The client's class loaders: the client loads everything from the loader it was started with.
 */
public class ClientLoaderRegistry implements ClassLoaderRegistry {

    @Override
    public ClassLoader getSystemClassLoaderChain() {
        return ClientLoaderRegistry.class.getClassLoader();
    }
}
