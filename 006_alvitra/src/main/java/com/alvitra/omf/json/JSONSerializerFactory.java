/*
 * A single shared factory keeps its JSON serializers by name in one concurrent map.
 * createSerializer always makes and stores a serializer, while the lazy builder gathers settings
 * and builds only when no serializer has that name yet. apply runs settings on a
 * JsonSerializerBuilder at once, and postApply chains functions for the built serializer.
 * getOrBuild then creates the serializer and hands it the builder's configure method, which
 * installs the gathered date formats, null handling, HTML escaping and class loader on an
 * ObjectMapper.
 */
package com.alvitra.omf.json;

import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.json.jackson.JsonNotation;
import com.alvitra.omf.json.jackson.JsonNotationLevel;

import com.alvitra.omf.json.jackson.JsonDateTimeSerializers;
import com.alvitra.omf.mf.admin.ObjectMediationAliasManager;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Makes the JSON serializers and keeps them by name.
 */
public class JSONSerializerFactory {
    /**
     * Created eagerly when the class initializes and shared by all callers.
     */
    private static final JSONSerializerFactory INSTANCE = new JSONSerializerFactory();

    /**
     * createSerializer, lookupSerializer and getOrBuild all use this one map, so a name stored by
     * any of them is seen by the others.
     */
    private final Map<String, JSONSerializer> serializers = new ConcurrentHashMap<>();

    public static JSONSerializerFactory getInstance() {
        return INSTANCE;
    }

    public JSONSerializer createSerializer(String name, JsonNotation notation) {
        // Replaces any serializer kept under the name, including one built by getOrBuild.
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
        // Nothing is built yet. The name can still be changed by setName inside apply before
        // getOrBuild runs.
        return new JsonSerializerFactoryBuilderLazy(name);
    }

    public class JsonSerializerFactoryBuilderLazy {
        private final JsonSerializerBuilder builder;
        /**
         * Starting from the identity function lets postApply chain. With no postApply, the built
         * serializer is kept unchanged.
         */
        private Function<JSONSerializer, JSONSerializer> postSettings = Function.identity();

        private JsonSerializerFactoryBuilderLazy(String name) {
            builder = new JsonSerializerBuilder(name);
        }

        public JsonSerializerFactoryBuilderLazy apply(Consumer<JsonSerializerBuilder> settings) {
            // The settings run immediately on the same builder, so apply calls accumulate and a
            // later value overrides an earlier one.
            settings.accept(builder);
            return this;
        }

        /** Changes the serializer once built (a pretty-printing copy...) before it is kept. */
        public JsonSerializerFactoryBuilderLazy postApply(Function<JSONSerializer, JSONSerializer> settings) {
            // andThen runs the functions in the order they were added: postApply(a).postApply(b)
            // keeps b(a(built)).
            postSettings = postSettings.andThen(settings);
            return this;
        }

        public JSONSerializer getOrBuild() {
            // The key is the builder's name at call time. When a serializer already exists under
            // it, the builder's settings and postSettings are not used at all. The map stores
            // whatever postSettings returns, which may be a different object from the one built.
            return serializers.computeIfAbsent(builder.name,
                    name -> postSettings.apply(new JSONSerializer(name, builder.notation, builder.levels, builder::configure)));
        }
    }

    public static class JsonSerializerBuilder {
        private String name;
        /**
         * Defaults used when apply never sets them: TYPE notation and no levels.
         */
        private JsonNotation notation = JsonNotation.TYPE;
        private JsonNotationLevel[] levels = new JsonNotationLevel[0];
        /**
         * A null Boolean means not set, and configure then leaves the mapper's own behaviour in
         * place.
         */
        private Boolean skipNulls;
        private Boolean escapeHtmlCharacters;
        private ClassLoader classLoader;
        private ObjectMediationAliasManager aliasManager;
        /**
         * Holds one entry per class, so a later setter for the same class replaces the earlier
         * serializer.
         */
        private final Map<Class<?>, JsonSerializer<?>> serializers = new LinkedHashMap<>();
        private final Map<Class<?>, JsonDeserializer<?>> deserializers = new LinkedHashMap<>();

        private JsonSerializerBuilder(String name) {
            this.name = name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setJsonNotation(JsonNotation notation) {
            this.notation = notation;
        }

        public void setJsonNotationLevel(JsonNotationLevel... levels) {
            this.levels = levels;
        }

        public void setJsonNotationLevel(Set<JsonNotationLevel> levels) {
            // The order of levels follows the set's iteration order.
            this.levels = levels.toArray(new JsonNotationLevel[0]);
        }

        public void removeJsonNotationLevel(JsonNotationLevel... removed) {
            // Arrays.asList is fixed-size, so it is copied before removal. removeAll drops every
            // occurrence, and levels that are not present are ignored.
            List<JsonNotationLevel> kept = new ArrayList<>(Arrays.asList(levels));
            kept.removeAll(Arrays.asList(removed));
            levels = kept.toArray(new JsonNotationLevel[0]);
        }

        /** Whether null fields are left out of the JSON. */
        public void setSkipNulls(boolean skipNulls) {
            this.skipNulls = skipNulls;
        }

        /** Whether the characters of HTML markup (&lt; &gt; &amp; ') are written as \\u escapes. */
        public void setEscapeHtmlCharacters(Boolean escapeHtmlCharacters) {
            // Passing null unsets the option; configure treats null the same as false.
            this.escapeHtmlCharacters = escapeHtmlCharacters;
        }

        /** The class loader the classes named in the JSON are loaded from. */
        public void setClassLoader(ClassLoader classLoader) {
            this.classLoader = classLoader;
        }

        public void setAliasManager(ObjectMediationAliasManager aliasManager) {
            this.aliasManager = aliasManager;
        }

        public void setDateFormat(String format) {
            // The serializer and the deserializer each get their own formatter made from the same
            // pattern. Either may replace a serializer or deserializer set earlier for Date.
            setDateSerializer(new JsonDateTimeSerializers.DateSerializer(JsonDateTimeSerializers.createSimpleDateFormat(format)));
            setDateDeserializer(new JsonDateTimeSerializers.DateDeserializer(JsonDateTimeSerializers.createSimpleDateFormat(format)));
        }

        public void setSqlDateFormat(String format) {
            setSqlDateSerializer(new JsonDateTimeSerializers.SqlDateSerializer(JsonDateTimeSerializers.createSimpleDateFormat(format)));
            setSqlDateDeserializer(new JsonDateTimeSerializers.SqlDateDeserializer(JsonDateTimeSerializers.createSimpleDateFormat(format)));
        }

        public void setSqlTimeFormat(String format) {
            setSqlTimeSerializer(new JsonDateTimeSerializers.SqlTimeSerializer(JsonDateTimeSerializers.createSimpleDateFormat(format)));
            setSqlTimeDeserializer(new JsonDateTimeSerializers.SqlTimeDeserializer(JsonDateTimeSerializers.createSimpleDateFormat(format)));
        }

        public void setSqlTimestampFormat(String format) {
            // The Timestamp serializer is stored straight into the map, with the same effect the
            // other setters have.
            serializers.put(Timestamp.class, new JsonDateTimeSerializers.SqlTimestampSerializer(JsonDateTimeSerializers.createSimpleDateFormat(format)));
            setSqlTimestampDeserializer(new JsonDateTimeSerializers.SqlTimestampDeserializer(JsonDateTimeSerializers.createSimpleDateFormat(format)));
        }

        public void setDateSerializer(JsonSerializer<Date> serializer) {
            serializers.put(Date.class, serializer);
        }

        public void setDateDeserializer(JsonDeserializer<Date> deserializer) {
            deserializers.put(Date.class, deserializer);
        }

        public void setSqlDateSerializer(JsonSerializer<java.sql.Date> serializer) {
            serializers.put(java.sql.Date.class, serializer);
        }

        public void setSqlDateDeserializer(JsonDeserializer<java.sql.Date> deserializer) {
            deserializers.put(java.sql.Date.class, deserializer);
        }

        public void setSqlTimeSerializer(JsonSerializer<Time> serializer) {
            serializers.put(Time.class, serializer);
        }

        public void setSqlTimeDeserializer(JsonDeserializer<Time> deserializer) {
            deserializers.put(Time.class, deserializer);
        }

        public void setSqlTimestampDeserializer(JsonDeserializer<Timestamp> deserializer) {
            deserializers.put(Timestamp.class, deserializer);
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        private void configure(ObjectMapper mapper) {
            SimpleModule formats = new SimpleModule("JsonSerializerBuilder");
            // The maps hold wildcard types, so raw casts are needed to satisfy addSerializer's
            // matching generics; the warnings are suppressed above.
            serializers.forEach((type, serializer) -> formats.addSerializer((Class) type, (JsonSerializer) serializer));
            deserializers.forEach((type, deserializer) -> formats.addDeserializer((Class) type, (JsonDeserializer) deserializer));
            mapper.registerModule(formats);
            if (skipNulls != null) {
                // true drops null properties (NON_NULL) and false writes them (ALWAYS).
                mapper.setSerializationInclusion(skipNulls ? JsonInclude.Include.NON_NULL : JsonInclude.Include.ALWAYS);
            }
            // Escaping is installed only for an explicit TRUE; null and false leave the factory's
            // escapes as they are.
            if (Boolean.TRUE.equals(escapeHtmlCharacters)) {
                mapper.getFactory().setCharacterEscapes(new CharacterEscapes() {
                    // Starts from Jackson's standard ASCII escape table (quote, backslash, control
                    // characters) and then marks the four markup characters.
                    private final int[] escapes = standardAsciiEscapesForJSON();
                    {
                        for (char c : "<>&'".toCharArray()) {
                            escapes[c] = ESCAPE_STANDARD;
                        }
                    }

                    @Override
                    public int[] getEscapeCodesForAscii() {
                        return escapes;
                    }

                    @Override
                    public SerializableString getEscapeSequence(int ch) {
                        // Jackson asks for a custom sequence only for characters marked
                        // ESCAPE_CUSTOM, and none are marked, so null is never used.
                        return null;
                    }
                });
            }
            if (classLoader != null) {
                // withClassLoader returns a new TypeFactory, so it must be set back on the mapper
                // for class names in the JSON to resolve through this loader.
                mapper.setTypeFactory(mapper.getTypeFactory().withClassLoader(classLoader));
            }
        }
    }
}
