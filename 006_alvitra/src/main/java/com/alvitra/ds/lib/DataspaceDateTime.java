package com.alvitra.ds.lib;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time text of the dataspaces, in the time zone they work in (the JVM's default).
 */
public class DataspaceDateTime {
    private static final String SQL_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String JAVA_DATE_TIME_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

    public static TimeZone getTimezone() {
        return TimeZone.getDefault();
    }

    public static String getSqlTimestampString(Timestamp value) {
        return format(SQL_TIMESTAMP_FORMAT, null).format(value);
    }

    /** Milliseconds of a SQL timestamp text, read in the given zone (such as "GMT+0100") or the dataspace zone. */
    public static long getSqlTimestampMilliseconds(String value, String timezone) {
        try {
            return format(SQL_TIMESTAMP_FORMAT, timezone).parse(value).getTime();
        } catch (ParseException exception) {
            throw new IllegalArgumentException("Cannot parse value '" + value + "' to Timestamp.", exception);
        }
    }

    public static String getJavaDateTimeString(Date value) {
        return format(JAVA_DATE_TIME_FORMAT, null).format(value);
    }

    public static long getJavaDateMilliseconds(String value, String timezone) throws ParseException {
        return format(JAVA_DATE_TIME_FORMAT, timezone).parse(value).getTime();
    }

    private static SimpleDateFormat format(String pattern, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timezone != null ? TimeZone.getTimeZone(timezone) : getTimezone());
        return format;
    }
}
