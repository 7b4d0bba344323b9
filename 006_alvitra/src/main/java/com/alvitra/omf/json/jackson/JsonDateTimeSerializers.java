/*
 * Provides Jackson serializers and deserializers for java.util.Date and the java.sql Time, Date
 * and Timestamp types, in three families: defaults using the JDBC string forms or epoch
 * milliseconds, ones driven by a caller-supplied SimpleDateFormat, and an old fabric style that
 * writes a typed object with value and tz fields. The pattern-based Date and Timestamp
 * deserializers share parseDateOrTimestampToMillis, which takes numbers as epoch milliseconds and
 * otherwise tries the caller's pattern and two ISO patterns, rewritten for any zone suffix found
 * in the value. SimpleDateFormat instances come from a static cache keyed by pattern and zone and
 * are shared, so the code here uses them under their lock or on a clone.
 */
package com.alvitra.omf.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;
import com.alvitra.ds.lib.DataspaceDateTime;

import java.io.IOException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonDateTimeSerializers
{
    /**
     * Cache shared across threads and callers; a key is the pattern, "-" and a zone, so the same
     * pattern in two zones gives two instances. Entries are never removed.
     */
    private static final ConcurrentHashMap<String, SimpleDateFormat> formatsMap = new ConcurrentHashMap<>();

    /**
     * Returns the cached format for the pattern in the current dataspace time zone, building it on
     * first request; the zone is read into the key on each call, so a later zone change yields a
     * new instance rather than one set to the old zone. The result is shared, so callers lock or
     * clone it before use.
     */
    public static SimpleDateFormat createSimpleDateFormat(String format) {
        return formatsMap.computeIfAbsent(format + "-" + DataspaceDateTime.getTimezone(), k -> {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            simpleDateFormat.setTimeZone(DataspaceDateTime.getTimezone());
            return simpleDateFormat;
        });

    }
    public static SimpleDateFormat createSimpleDateFormatInUtc(String format) {
        // The "-GMT" key suffix keeps these GMT-fixed instances apart from the zone-aware entries
        // of the same pattern.
        return formatsMap.computeIfAbsent(format + "-GMT", k -> {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat;
        });

    }

    public static class DefaultSqlTimeSerializer extends StdScalarSerializer<Time>
    {
        public DefaultSqlTimeSerializer() {
            super(Time.class);
        }

        @Override
        public void serialize(Time value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            // Time.toString gives hh:mm:ss, the form Time.valueOf expects in the matching
            // deserializer.
            jgen.writeString(value.toString());
        }
    }

    public static class DefaultSqlTimeDeserializer extends StdScalarDeserializer<Time>
    {
        public DefaultSqlTimeDeserializer() { super(Time.class); }

        @Override
        public Time deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            // Time.valueOf throws IllegalArgumentException for text not in hh:mm:ss form; it is
            // not rewrapped as a mapping exception here.
            return Time.valueOf(jp.getValueAsString());
        }
    }

    public static class DefaultSqlDateSerializer extends StdScalarSerializer<java.sql.Date>
    {
        public DefaultSqlDateSerializer() {
            super(java.sql.Date.class);
        }

        @Override
        public void serialize(java.sql.Date value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            // Written as yyyy-mm-dd, which java.sql.Date.valueOf reads back in the matching
            // deserializer.
            jgen.writeString(value.toString());
        }
    }

    public static class DefaultSqlDateDeserializer extends StdScalarDeserializer<java.sql.Date>
    {
        public DefaultSqlDateDeserializer() { super(java.sql.Date.class); }

        @Override
        public java.sql.Date deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            return java.sql.Date.valueOf(jp.getValueAsString());
        }
    }

    public static class DefaultSqlTimestampSerializer extends StdScalarSerializer<Timestamp>
    {
        public DefaultSqlTimestampSerializer() {
            super(Timestamp.class);
        }

        @Override
        public void serialize(Timestamp value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            // Written as epoch milliseconds, which the matching deserializer accepts through the
            // numeric branch of parseDateOrTimestampToMillis.
            jgen.writeNumber(value.getTime());
        }
    }

    public static class DefaultSqlTimestampDeserializer extends StdScalarDeserializer<Timestamp>
    {
        public DefaultSqlTimestampDeserializer() { super(Timestamp.class); }

        @Override
        public Timestamp deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            try {
                // A null format means string input is tried only against the two ISO patterns;
                // numeric input is taken as epoch milliseconds.
                return new Timestamp(parseDateOrTimestampToMillis(jp, null));
            } catch (ParseException exception) {
                throw ctxt.mappingException("Cannot parse value '" + jp.getValueAsString()
                        + "' to Timestamp. " + exception.toString());
            }
        }
    }

    public static class DefaultDateSerializer extends StdScalarSerializer<Date>
    {
        protected DefaultDateSerializer() {
            super(Date.class);
        }

        @Override
        public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            // Same epoch-millisecond form as the default Timestamp serializer, so
            // DefaultDateDeserializer reads it back as a number.
            jgen.writeNumber(value.getTime());
        }
    }

    public static class DefaultDateDeserializer extends StdScalarDeserializer<Date>
    {
        public DefaultDateDeserializer() {
            super(Date.class);
        }

        @Override
        public Date deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            try {
                return new Date(parseDateOrTimestampToMillis(jp, null));
            } catch (ParseException exception) {
                throw ctxt.mappingException("Cannot parse value '" + jp.getValueAsString()
                        + "' to Date. " + exception.toString());
            }
        }
    }

    public static class SqlTimeSerializer extends StdScalarSerializer<Time>
    {
        /**
         * Supplied by the caller and possibly shared with other serializers, which is why each use
         * below is inside a lock on it.
         */
        private SimpleDateFormat format;

        public SqlTimeSerializer(SimpleDateFormat format) {
            super(Time.class);
            this.format = format;
        }

        @Override
        public void serialize(Time value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            // SimpleDateFormat keeps mutable calendar state while formatting, so concurrent use of
            // one instance must be serialized.
            synchronized (format) {
                jgen.writeString(format.format(value));
            }
        }
    }

    public static class SqlTimeDeserializer extends StdScalarDeserializer<Time>
    {
        private SimpleDateFormat format;

        public SqlTimeDeserializer(SimpleDateFormat format) {
            super(Time.class);
            this.format = format;
        }

        @Override
        public Time deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            Time time;

            synchronized (format) {
                try {
                    // Only the given pattern is tried here: no ISO fallback and no numeric input,
                    // unlike the Date and Timestamp deserializers.
                    time = new Time(format.parse(jp.getValueAsString()).getTime());
                } catch (ParseException exception) {
                    throw ctxt.mappingException("Cannot parse value '" + jp.getValueAsString()
                        + "' to Time in format '" + format.toPattern() + "'.");
                }
            }

            return time;
        }
    }

    public static class SqlDateSerializer extends StdScalarSerializer<java.sql.Date>
    {
        private SimpleDateFormat format;

        public SqlDateSerializer(SimpleDateFormat format) {
            super(java.sql.Date.class);
            this.format = format;
        }

        @Override
        public void serialize(java.sql.Date value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            synchronized (format) {
                jgen.writeString(format.format(value));
            }
        }
    }

    public static class SqlDateDeserializer extends StdScalarDeserializer<java.sql.Date>
    {
        private SimpleDateFormat format;

        public SqlDateDeserializer(SimpleDateFormat format) {
            super(java.sql.Date.class);
            this.format = format;
        }

        @Override
        public java.sql.Date deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            java.sql.Date date;
            synchronized (format) {
                try {
                    // As with Time, a single pattern with no fallback; the error message names the
                    // pattern but drops the parser's own message.
                    date = new java.sql.Date(format.parse(jp.getValueAsString()).getTime());
                } catch (ParseException exception) {
                    throw ctxt.mappingException("Cannot parse value '" + jp.getValueAsString()
                        + "' to java.sql.Date in format '" + format.toPattern() + "'");
                }
            }

            return date;
        }
    }

    public static class SqlTimestampSerializer extends StdScalarSerializer<Timestamp>
    {
        private SimpleDateFormat format;

        public SqlTimestampSerializer(SimpleDateFormat format) {
            super(Timestamp.class);
            this.format = format;
        }

        @Override
        public void serialize(Timestamp value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            synchronized (format) {
                // Goes through formatDateOrTimestampMillis so a pattern ending in a quoted 'Z' is
                // written in UTC; for other patterns that helper formats with this instance while
                // this lock is held.
                jgen.writeString(formatDateOrTimestampMillis(value.getTime(), format));
            }
        }
    }

    public static class SqlTimestampDeserializer extends StdScalarDeserializer<Timestamp>
    {
        private SimpleDateFormat format;

        public SqlTimestampDeserializer(SimpleDateFormat format) {
            super(Timestamp.class);
            this.format = format;
        }

        @Override
        public Timestamp deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            Timestamp timestamp;
            synchronized (format) {
                try {
                    // Because this thread already holds the lock, the parser can use this format
                    // directly as its first candidate; the other candidates it tries are clones.
                    timestamp = new Timestamp(parseDateOrTimestampToMillis(jp, format));
                } catch (ParseException exception) {
                    throw ctxt.mappingException("Cannot parse value '" + jp.getValueAsString()
                        + "' to java.sql.Timestamp in format '" + format.toPattern() + "'");
                }
            }
            return timestamp;
        }
    }

    public static class DateSerializer extends StdScalarSerializer<Date>
    {
        private SimpleDateFormat format;

        public DateSerializer(SimpleDateFormat format) {
            super(Date.class);
            this.format = format;
        }

        @Override
        public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            synchronized (format) {
                // Same path as the Timestamp serializer, including the UTC switch for a trailing
                // quoted 'Z'.
                jgen.writeString(formatDateOrTimestampMillis(value.getTime(), format));
            }
        }
    }

    public static class DateDeserializer extends StdScalarDeserializer<Date>
    {
        private SimpleDateFormat format;

        public DateDeserializer(SimpleDateFormat format) {
            super(Date.class);
            this.format = format;
        }

        @Override
        public Date deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            Date date;
            synchronized (format) {
                try {
                    // A numeric token bypasses the format and is taken as epoch milliseconds.
                    date = new Date(parseDateOrTimestampToMillis(jp, format));
                } catch (ParseException exception) {
                    throw ctxt.mappingException("Cannot parse value '" + jp.getValueAsString()
                            + "' to java.util.Date in format '" + format.toPattern() + "'");
                }
            }

            return date;
        }
    }

    /**
     * Reads either a bare string or an object with "value" and optional "tz" fields into epoch
     * milliseconds; subclasses supply the string conversion and wrap the result in their type.
     */
    public static abstract class AbstractOldFabricStyleDeserializer<T> extends StdScalarDeserializer<T>
    {
        protected AbstractOldFabricStyleDeserializer(Class<?> vc) {
            super(vc);
        }

        /**
         * Receives the zone as "GMT" followed by the raw tz text, or null when no tz field was
         * read.
         */
        protected abstract long doDeserializeToMilliseconds(String value, String timezone) throws ParseException;

        protected long deserializeToMilliseconds(final JsonParser jp, final DeserializationContext ctxt)
                throws IOException
        {
            String value = null, timezone = null;

            // Expects the parser at a field name inside the object, or on a bare string; the loop
            // walks fields until the current token is no longer a field name.
            JsonToken token = jp.getCurrentToken();
            for (; token == JsonToken.FIELD_NAME; token = jp.getCurrentToken()) {
                if ("value".equals(jp.getCurrentName())) {
                    token = jp.nextToken();
                    if (token != JsonToken.VALUE_STRING) {
                        throw ctxt.wrongTokenException(jp, JsonToken.VALUE_STRING,
                                "value");
                    }
                    value = jp.getValueAsString();
                    // Moves past the value so the loop condition sees the next field name or
                    // END_OBJECT.
                    jp.nextToken();

                } else if ("tz".equals(jp.getCurrentName())) {
                    token = jp.nextToken();
                    if (token != JsonToken.VALUE_STRING) {
                        throw ctxt.wrongTokenException(jp, JsonToken.VALUE_STRING,
                                "tz");
                    }
                    timezone = jp.getValueAsString();
                    jp.nextToken();
                } else {
                    // Any other field, such as a type id property: move to its value, skip nested
                    // content when it is an object or array, then move to the next token.
                    jp.nextToken();
                    jp.skipChildren();
                    jp.nextToken();
                }
            }

            // A VALUE_STRING here means no field was read, the bare-string form written by the
            // plain serialize methods.
            if (token == JsonToken.VALUE_STRING) {
                value = jp.getValueAsString();

            } else if (token != JsonToken.END_OBJECT) {
                throw ctxt.wrongTokenException(jp, JsonToken.VALUE_STRING,
                        "value or tz or end object expected");
            }
            // Reached by an object with only a tz field or with no fields at all.
            if (value == null) {
                throw ctxt.mappingException("Value is no specified.");
            }
            try {
                // Example: tz "+0200" becomes "GMT+0200". Any exception from the conversion, not
                // only ParseException, is rewrapped using its message.
                return doDeserializeToMilliseconds(value, timezone != null ? "GMT" + timezone : null);
            } catch (Exception e) {
                throw ctxt.mappingException(e.getMessage());
            }
        }
    }


    public static abstract class AbstractOldFabricStyleSerializer<T> extends StdScalarSerializer<T>
    {
        static final String timezonePattern = "Z";
        /**
         * Pattern "Z" prints an RFC 822 offset such as "+0200" in the JVM default zone; this
         * single static instance is shared by all subclasses, hence the lock in getTimeZoneOf.
         */
        static final SimpleDateFormat timezoneFormat = new SimpleDateFormat(timezonePattern);

        protected AbstractOldFabricStyleSerializer(Class<T> t) {
            super(t);
        }

        /**
         * Offset at the value's own instant, so a daylight-saving shift at that date is reflected.
         */
        protected String getTimeZoneOf(Date value) {
            synchronized (timezoneFormat) {
                return timezoneFormat.format(value);
            }
        }

        /**
         * Writes {typeProperty: typeId, "value": value, "tz": timezone}, the shape the old-style
         * deserializer reads back; the type property, if still present there, falls into its skip
         * branch.
         */
        protected void doSerializeWithType(
                String value, String timezone,
                Object object,  JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer)
                throws IOException, JsonProcessingException
        {
            // Only the property name is taken from the WritableTypeId; the object itself is
            // written field by field with the generator.
            WritableTypeId typeId = typeSer.typeId(object, JsonToken.START_OBJECT);
            jgen.writeStartObject();
            jgen.writeFieldName(typeId.asProperty);
            jgen.writeString(typeSer.getTypeIdResolver().idFromValue(object));
            jgen.writeFieldName("value");
            jgen.writeString(value);
            jgen.writeFieldName("tz");
            jgen.writeString(timezone);
            jgen.writeEndObject();
        }
    }

    public static class OldFabricStyleSqlTimestampSerializer extends AbstractOldFabricStyleSerializer<Timestamp>
    {
        public OldFabricStyleSqlTimestampSerializer() {
            super(Timestamp.class);
        }

        @Override
        public void serialize(Timestamp value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            // Untyped output is just the string with no zone, read back through the bare-string
            // branch with a null zone.
            jgen.writeString(DataspaceDateTime.getSqlTimestampString(value));
        }

        @Override
        public void serializeWithType(Timestamp value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer)
                throws IOException, JsonProcessingException
        {
            // Typed output pairs the string with the JVM default-zone offset of the value.
            doSerializeWithType(
                    DataspaceDateTime.getSqlTimestampString(value),
                    getTimeZoneOf(value), value, jgen, provider, typeSer);
        }
    }

    public static class OldFabricStyleSqlTimestampDeserializer extends AbstractOldFabricStyleDeserializer<Timestamp>
    {
        public OldFabricStyleSqlTimestampDeserializer() {
            super(Timestamp.class);
        }
        @Override
        public Timestamp deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            // All token handling and error wrapping happen in the base class; only the Timestamp
            // wrapper is added.
            return new Timestamp(deserializeToMilliseconds(jp, ctxt));
        }

        @Override
        protected long doDeserializeToMilliseconds(String value, String timezone) {
            // Timezone is null when the input carried no tz field.
            return DataspaceDateTime.getSqlTimestampMilliseconds(value, timezone);
        }
    }


    public static class OldFabricStyleDateSerializer extends AbstractOldFabricStyleSerializer<Date>
    {
        OldFabricStyleDateSerializer() {
            super(Date.class);
        }

        @Override
        public void serialize(
                Date value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            // Same untyped form as the Timestamp serializer, using the java.util.Date string
            // conversion.
            jgen.writeString(DataspaceDateTime.getJavaDateTimeString(value));
        }

        @Override
        public void serializeWithType(
                Date value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer)
                throws IOException, JsonProcessingException
        {
            doSerializeWithType(
                    DataspaceDateTime.getJavaDateTimeString(value),
                    getTimeZoneOf(value), value, jgen, provider, typeSer);
        }
    }

    public static class OldFabricStyleDateDeserializer extends AbstractOldFabricStyleDeserializer<Date>
    {
        OldFabricStyleDateDeserializer() {
            super(Date.class);
        }

        @Override
        public Date deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
        {
            // Same base-class path as the Timestamp deserializer, wrapped as java.util.Date.
            return new Date(super.deserializeToMilliseconds(jp, ctxt));
        }

        @Override
        protected long doDeserializeToMilliseconds(String value, String timezone) throws ParseException {
            return DataspaceDateTime.getJavaDateMilliseconds(value, timezone);
        }
    }

    /**
     * A zone name of two to five capitals such as "CET", or "GMT+02:00" or "GMT+0200", at the end
     * of the value.
     */
    private static Pattern timezonePatternGeneral_z = Pattern.compile(".*([A-Z]{2,5}|GMT[+-]\\d{2}:?\\d{2})$");
    /**
     * "Z" or a sign with two digits, such as "-07", at the end.
     */
    private static Pattern timezonePatternISO8601_X_1 = Pattern.compile(".*(Z|[+-]\\d{2})$");
    /**
     * A four-digit offset such as "+0200".
     */
    private static Pattern timezonePatternISO8601_X_2 = Pattern.compile(".*([+-]\\d{2}\\d{2})$");
    /**
     * A colon offset such as "+02:00".
     */
    private static Pattern timezonePatternISO8601_X_3 = Pattern.compile(".*([+-]\\d{2}:\\d{2})$");
    /**
     * Matches a fraction longer than three digits after a time containing a colon; group 2 holds
     * the extra one to three digits, group 3 what follows.
     */
    private static Pattern microsecondsPattern = Pattern.compile("(.*:.*\\.\\d{3})(\\d{1,3})(.*)$");
    private final static String ISO_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private final static String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static long parseDateOrTimestampToMillis(final JsonParser jp, SimpleDateFormat format)
        throws IOException, ParseException
    {
        // Numeric tokens skip all pattern logic, which lets the epoch-millisecond output of the
        // default serializers round-trip.
        if (jp.currentToken().isNumeric()) {
            return jp.getLongValue();
        }
        // Pattern lookup, zone handling and fallback order are all in the string overload.
        return parseDateOrTimestampToMillis(jp.getValueAsString(), format);
    }

    /**
     * Example with no caller format: "2020-01-02T03:04:05.123456+02:00" matches the colon-offset
     * check, is cut to "2020-01-02T03:04:05.123+02:00", and parses with the GMT copy of the
     * millisecond ISO pattern plus "XXX".
     */
    public static long parseDateOrTimestampToMillis(String stringValue, SimpleDateFormat format)
            throws IOException, ParseException
    {
        // Timezone suffixes are only looked for in values longer than this
        int minTimestampLength = 14;
        // A plain date such as "2020-01-02" is 10 characters, so its "-02" ending is never taken
        // for an offset.
        boolean timezonePatternGeneral_z_match  = stringValue.length() > minTimestampLength
                && timezonePatternGeneral_z.matcher(stringValue).matches();

        // Each check requires all earlier ones to have failed, so at most one of the four flags is
        // true.
        boolean timezonePatternISO8601_X_3_match = !timezonePatternGeneral_z_match
                && stringValue.length() > minTimestampLength
                && timezonePatternISO8601_X_3.matcher(stringValue).matches();

        boolean timezonePatternISO8601_X_2_match = !timezonePatternGeneral_z_match && !timezonePatternISO8601_X_3_match
                && stringValue.length() > minTimestampLength
                && timezonePatternISO8601_X_2.matcher(stringValue).matches();

        boolean timezonePatternISO8601_X_1_match = !timezonePatternGeneral_z_match && !timezonePatternISO8601_X_2_match
                && !timezonePatternISO8601_X_3_match
                && stringValue.length() > minTimestampLength
                && timezonePatternISO8601_X_1.matcher(stringValue).matches();

        // try to cut microseconds
        Matcher microsecondsMatcher = microsecondsPattern.matcher(stringValue);
        if (microsecondsMatcher.matches()) {
            // Keeps groups 1 and 3, so only three fraction digits remain for SSS.
            stringValue = microsecondsMatcher.replaceAll("$1$3");
        }

        // Slot 0 holds the caller's pattern and may stay null, slot 1 the ISO pattern with
        // milliseconds, slot 2 the one without; they are tried in that order.
        SimpleDateFormat[] formats = new SimpleDateFormat[3];

        // No zone suffix in the value: patterns are used as given, the ISO ones in the dataspace
        // zone.
        if (!timezonePatternGeneral_z_match && !timezonePatternISO8601_X_1_match
                && !timezonePatternISO8601_X_2_match && !timezonePatternISO8601_X_3_match)
        {
            if (format != null) {
                formats[0] = format;
            }
            formats[1] = createSimpleDateFormat(ISO_TIMESTAMP_FORMAT);
            formats[2] = createSimpleDateFormat(ISO_DATE_FORMAT);

        } else {
            String[] patterns = new String[3];

            if (format != null) {
                // Strips trailing zone letters, e.g. "yyyy-MM-dd HH:mm:ssXXX" becomes "yyyy-MM-dd
                // HH:mm:ss", so the suffix matching the value can be appended below.
                String pattern = format.toPattern();
                while (pattern.endsWith("X")) {
                    pattern = pattern.substring(0, pattern.length() - 1);
                }
                while (pattern.endsWith("Z")) {
                    pattern = pattern.substring(0, pattern.length() - 1);
                }
                while (pattern.endsWith(" z")) {
                    pattern = pattern.substring(0, pattern.length() - 2);
                }
                patterns[0] = pattern;
            }
            patterns[1] = ISO_TIMESTAMP_FORMAT;
            patterns[2] = ISO_DATE_FORMAT;

            // These formats are built in GMT; when a zone or offset is present in the text,
            // parsing takes the instant from it.
            for (int i = 0; i < patterns.length; i++) {
                if (patterns[i] == null) {
                    continue;
                }
                if (timezonePatternISO8601_X_1_match) {
                    // One X accepts "Z" or "+02", matching the two-digit check.
                    formats[i] = createSimpleDateFormatInUtc(patterns[i] + "X");
                } else if (timezonePatternISO8601_X_2_match) {
                    formats[i] = createSimpleDateFormatInUtc(patterns[i] + "XX");
                } else if (timezonePatternISO8601_X_3_match) {
                    formats[i] = createSimpleDateFormatInUtc(patterns[i] + "XXX");
                } else {
                    // The space before z means the value must have a space before its zone, e.g.
                    // "2020-01-02T03:04:05 CET".
                    formats[i] = createSimpleDateFormatInUtc(patterns[i] + " z");
                }
            }
        }

        ParseException exception = null;
        // Example: "2020-01-02T03:04:05+02:00" fails slot 1 at the missing ".SSS" and parses with
        // slot 2, giving 01:04:05 UTC.
        for (SimpleDateFormat f: formats) {
            if (f == null) {
                continue;
            }
            try {
                // The caller holds the lock of its own format; a shared one is parsed on a copy, as
                // taking its lock too could deadlock against a caller that holds it.
                return (f == format ? f : (SimpleDateFormat) f.clone()).parse(stringValue).getTime();
            } catch (ParseException e) {
                // Only the last failure is kept for the final throw.
                exception = e;
            }
        }

        // Never null: slots 1 and 2 are always filled, so when all fail the error from the last
        // ISO pattern is thrown.
        throw exception;
    }

    public static String formatDateOrTimestampMillis(long millis, SimpleDateFormat format)
    {
        // A format ending with a literal 'Z' is written in UTC
        if (format.toPattern().endsWith("'Z'")) {
            SimpleDateFormat formatInUtc = createSimpleDateFormatInUtc(format.toPattern());
            synchronized (formatInUtc) {
                return formatInUtc.format(new Timestamp(millis));
            }
        } else {
            // No lock is taken here; both serializers in this class call this method while holding
            // the format's lock.
            return format.format(new Timestamp(millis));
        }
    }

    /*
        Rejects formats using the SQL-style MI minutes mask, which SimpleDateFormat does not support.
     */
    public static void validJavaDateFormatOrThrowException(String format)
    {
        // Null is rejected first; the search is case-insensitive and covers the whole string, so
        // "HH:MI" and "hh:mi" are both rejected.
        if (format == null) {
            throw new IllegalArgumentException("Format is null");
        } else if (format.toLowerCase().indexOf("mi") >= 0) {
            throw new IllegalArgumentException("Invalid mask MI specified in Java Datetime format " + format);
        }
    }
}
