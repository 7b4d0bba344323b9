/*
 * One shared factory keeps the XML serializers by name in a concurrent map.
 */
package com.alvitra.omf.xml;

import com.alvitra.omf.serializer.SerializerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the XML serializers and keeps them by name.
 */
public class XSerializerFactory implements SerializerFactory {
    private static final XSerializerFactory INSTANCE = new XSerializerFactory();

    private final Map<String, XSerializer> serializers = new ConcurrentHashMap<>();

    public static XSerializerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Always builds a new serializer and replaces any kept under that name, so lookupSerializer
     * returns the latest one, not an earlier serializer with its aliases and defaults.
     */
    public XSerializer createSerializer(String name) {
        XSerializer serializer = new XSerializer(name);
        serializers.put(name, serializer);
        return serializer;
    }

    @Override
    public XSerializer lookupSerializer(String name) {
        return serializers.get(name);
    }
}
