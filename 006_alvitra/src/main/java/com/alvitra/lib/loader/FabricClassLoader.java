package com.alvitra.lib.loader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of a package deployed on the node: its archives, over its parent's classes.
 */
public class FabricClassLoader extends URLClassLoader {

    public FabricClassLoader(String name, URL[] archives, ClassLoader parent) {
        super(name, archives, parent);
    }
}
