package com.alvitra.lib.reflection;

import java.lang.reflect.Constructor;

/**
 * Makes objects of classes that have no public no-argument constructor, without running any of
 * their constructors, as deserialization does.
 */
public class ReflectionProvider {
    private static final ReflectionProvider INSTANCE = new ReflectionProvider();

    public static ReflectionProvider getInstance() {
        return INSTANCE;
    }

    public Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = sun.reflect.ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(clazz, Object.class.getDeclaredConstructor());
            return constructor.newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Instantiation of " + clazz + " failed.", exception);
        }
    }
}
