package com.alvitra.lib.utils;

/**
 * Loading classes by name.
 */
public class ClassUtils {

    /**
     * @param loader the class loader to load it from, or null for the current class path
     */
    public static Class<?> loadClass(String name, ClassLoader loader) throws ClassNotFoundException {
        return loader == null ? Class.forName(name) : Class.forName(name, true, loader);
    }
}
