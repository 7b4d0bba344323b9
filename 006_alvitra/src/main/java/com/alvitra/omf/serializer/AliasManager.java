package com.alvitra.omf.serializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The short names that serializers write in place of class names.
 */
public class AliasManager {
    private final Map<String, Class<?>> classes = new ConcurrentHashMap<>();

    public void addAlias(String alias, Class<?> clazz) {
        classes.put(alias, clazz);
    }
}
