package com.alvitra.omf.json;

import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.json.jackson.JsonNotation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the JSON serializers and keeps them by name.
 */
public class JSONSerializerFactory {
    private static final JSONSerializerFactory INSTANCE = new JSONSerializerFactory();

    private final Map<String, JSONSerializer> serializers = new ConcurrentHashMap<>();

    public static JSONSerializerFactory getInstance() {
        return INSTANCE;
    }

    public JSONSerializer createSerializer(String name, JsonNotation notation) {
        JSONSerializer serializer = new JSONSerializer(name, notation);
        serializers.put(name, serializer);
        return serializer;
    }

    public JSONSerializer lookupSerializer(String name) {
        return serializers.get(name);
    }
}
