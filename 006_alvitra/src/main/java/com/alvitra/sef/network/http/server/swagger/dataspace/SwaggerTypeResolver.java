/*
 * Gives the JSON date serializers and deserializers used for Swagger values a fixed pattern each.
 * java.util.Date values and SQL timestamps use the date-time pattern with milliseconds. SQL dates
 * use the date pattern and SQL times use the time pattern. Every nested class only passes the
 * formatter built by format() for its pattern to the matching base class in
 * JsonDateTimeSerializers.
 */
package com.alvitra.sef.network.http.server.swagger.dataspace;

import com.alvitra.omf.json.jackson.JsonDateTimeSerializers;

import java.text.SimpleDateFormat;

/**
 * The date and time formats that the Swagger (Open API) description fixes for values:
 * date-time as ISO 8601 in UTC, date as yyyy-MM-dd, time as HH:mm:ss.
 */
public class SwaggerTypeResolver {
    /**
     * 'T' and 'Z' are quoted, so SimpleDateFormat writes and expects them as literal letters
     * rather than a zone offset. The trailing Z reads as UTC only because format() builds the
     * formatter in UTC.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";

    /**
     * Each serializer and deserializer constructor calls this for its pattern, so each one gets
     * the formatter returned for it, set to UTC.
     */
    private static SimpleDateFormat format(String format) {
        return JsonDateTimeSerializers.createSimpleDateFormatInUtc(format);
    }

    public static class SwaggerJsonDateSerializer extends JsonDateTimeSerializers.DateSerializer {
        public SwaggerJsonDateSerializer() {
            super(format(DATE_TIME_FORMAT));
        }
    }

    public static class SwaggerJsonDateDeserializer extends JsonDateTimeSerializers.DateDeserializer {
        public SwaggerJsonDateDeserializer() {
            super(format(DATE_TIME_FORMAT));
        }
    }

    public static class SwaggerJsonSqlDateSerializer extends JsonDateTimeSerializers.SqlDateSerializer {
        public SwaggerJsonSqlDateSerializer() {
            super(format(DATE_FORMAT));
        }
    }

    public static class SwaggerJsonSqlDateDeserializer extends JsonDateTimeSerializers.SqlDateDeserializer {
        public SwaggerJsonSqlDateDeserializer() {
            super(format(DATE_FORMAT));
        }
    }

    public static class SwaggerJsonSqlTimeSerializer extends JsonDateTimeSerializers.SqlTimeSerializer {
        public SwaggerJsonSqlTimeSerializer() {
            super(format(TIME_FORMAT));
        }
    }

    public static class SwaggerJsonSqlTimeDeserializer extends JsonDateTimeSerializers.SqlTimeDeserializer {
        public SwaggerJsonSqlTimeDeserializer() {
            super(format(TIME_FORMAT));
        }
    }

    /**
     * SQL timestamps are read with the full date-time pattern, milliseconds included, the same as
     * java.util.Date values.
     */
    public static class SwaggerJsonSqlTimestampDeserializer extends JsonDateTimeSerializers.SqlTimestampDeserializer {
        public SwaggerJsonSqlTimestampDeserializer() {
            super(format(DATE_TIME_FORMAT));
        }
    }
}
