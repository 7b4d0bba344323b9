package com.alvitra.lib.loader;

/**
 * A reference to a class loader of the fabric.
 */
public class ClassLoaderReference {

    /** The loader that really defines classes for the given one; the framework's own loader for null. */
    public static ClassLoader getRealClassLoader(ClassLoader loader) {
        return loader != null ? loader : ClassLoaderReference.class.getClassLoader();
    }
}
