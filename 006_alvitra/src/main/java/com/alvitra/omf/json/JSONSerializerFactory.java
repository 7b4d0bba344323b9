package com.alvitra.omf.json;

import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.json.jackson.JsonNotation;
import com.alvitra.omf.json.jackson.JsonNotationLevel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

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

    /**
     * The serializer of that name: the one made before under it, else one made on
     * {@link JsonSerializerFactoryBuilderLazy#getOrBuild()} with the settings applied to the builder.
     */
    public JsonSerializerFactoryBuilderLazy createSerializerDefaultBuilderLazy(String name) {
        return new JsonSerializerFactoryBuilderLazy(name);
    }

    public class JsonSerializerFactoryBuilderLazy {
        private final JsonSerializerBuilder builder;

        private JsonSerializerFactoryBuilderLazy(String name) {
            builder = new JsonSerializerBuilder(name);
        }

        public JsonSerializerFactoryBuilderLazy apply(Consumer<JsonSerializerBuilder> settings) {
            settings.accept(builder);
            return this;
        }

        public JSONSerializer getOrBuild() {
            return serializers.computeIfAbsent(builder.name,
                    name -> new JSONSerializer(name, builder.notation, builder.levels));
        }
    }

    public static class JsonSerializerBuilder {
        private final String name;
        private JsonNotation notation = JsonNotation.TYPE;
        private JsonNotationLevel[] levels = new JsonNotationLevel[0];

        private JsonSerializerBuilder(String name) {
            this.name = name;
        }

        public void setJsonNotation(JsonNotation notation) {
            this.notation = notation;
        }

        public void setJsonNotationLevel(JsonNotationLevel... levels) {
            this.levels = levels;
        }
    }
}
