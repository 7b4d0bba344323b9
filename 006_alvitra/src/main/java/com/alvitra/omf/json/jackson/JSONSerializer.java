package com.alvitra.omf.json.jackson;

import com.alvitra.sdo.IAbstractExceptionEvent;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.io.Reader;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.function.Consumer;

/**
 * The JSON serializer: objects to JSON text and back through Jackson, with the framework's date
 * and time formats. With {@link JsonNotation#TYPE} every value that is not of a final class
 * carries its type, so a graph reads back into the same classes.
 */
public class JSONSerializer {
    private final ObjectMapper mapper;

    public JSONSerializer(String name, JsonNotation notation) {
        this(name, notation, new JsonNotationLevel[0]);
    }

    /**
     * @param levels where the type notation is written; {@link JsonNotationLevel#NONE} writes it
     *        nowhere, so plain JSON objects read into maps and lists
     */
    public JSONSerializer(String name, JsonNotation notation, JsonNotationLevel... levels) {
        this(name, notation, levels, mapper -> { });
    }

    /** @param settings the builder's settings, applied to the mapper after the defaults */
    public JSONSerializer(String name, JsonNotation notation, JsonNotationLevel[] levels, Consumer<ObjectMapper> settings) {
        mapper = new ObjectMapper();
        SimpleModule dates = new SimpleModule("JsonDateTimeSerializers");
        dates.addSerializer(Time.class, new JsonDateTimeSerializers.DefaultSqlTimeSerializer());
        dates.addDeserializer(Time.class, new JsonDateTimeSerializers.DefaultSqlTimeDeserializer());
        dates.addSerializer(java.sql.Date.class, new JsonDateTimeSerializers.DefaultSqlDateSerializer());
        dates.addDeserializer(java.sql.Date.class, new JsonDateTimeSerializers.DefaultSqlDateDeserializer());
        dates.addSerializer(Timestamp.class, new JsonDateTimeSerializers.DefaultSqlTimestampSerializer());
        dates.addDeserializer(Timestamp.class, new JsonDateTimeSerializers.DefaultSqlTimestampDeserializer());
        dates.addSerializer(Date.class, new JsonDateTimeSerializers.DefaultDateSerializer());
        dates.addDeserializer(Date.class, new JsonDateTimeSerializers.DefaultDateDeserializer());
        mapper.registerModule(dates);
        if (notation == JsonNotation.TYPE && !java.util.Arrays.asList(levels).contains(JsonNotationLevel.NONE)) {
            mapper.activateDefaultTyping(BasicPolymorphicTypeValidator.builder()
                    .allowIfSubType("java.").allowIfSubType("com.alvitra.").build(),
                    ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY);
        }
        settings.accept(mapper);
    }

    private JSONSerializer(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * A serializer like this one that writes indented output or not.
     */
    public JSONSerializer withPrettyPrint(boolean prettyPrint) {
        ObjectMapper copy = mapper.copy();
        copy.configure(com.fasterxml.jackson.databind.SerializationFeature.INDENT_OUTPUT, prettyPrint);
        return new JSONSerializer(copy);
    }

    public String serialize(Object object) throws IAbstractExceptionEvent {
        try {
            return mapper.writeValueAsString(object);
        } catch (IOException exception) {
            throw new IAbstractExceptionEvent("Serialization to JSON failed: " + exception.getMessage(), exception);
        }
    }

    public <T> T deserialize(Class<T> type, Reader reader) throws IOException {
        return mapper.readValue(reader, type);
    }
}
