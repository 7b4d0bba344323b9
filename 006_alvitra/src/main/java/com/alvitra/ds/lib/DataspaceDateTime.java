package com.alvitra.ds.lib;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time text of the dataspaces, in the time zone they work in (the JVM's default).
 */
public class DataspaceDateTime {
    private static final String SQL_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String JAVA_DATE_TIME_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

    /**
     * The milliseconds of the same date and time of day (as read in the dataspace zone) in the
     * calendar's zone.
     */
    public static long convertMillisToCalendar(Calendar calendar, long milliseconds) {
        Calendar local = Calendar.getInstance(getTimezone());
        local.setTimeInMillis(milliseconds);
        calendar.clear();
        calendar.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /** A calendar in the dataspace zone. */
    public static Calendar getCalendar() {
        return Calendar.getInstance(getTimezone());
    }

    public static TimeZone getTimezone() {
        return TimeZone.getDefault();
    }

    public static String getSqlTimestampString(Timestamp value) {
        return format(SQL_TIMESTAMP_FORMAT, null).format(value);
    }

    /** SQL timestamp text of the milliseconds, with the given number of second fraction digits (0 to 3). */
    public static String getSqlTimestampString(long milliseconds, int precision) {
        return withFraction(format(SQL_TIMESTAMP_FORMAT, null).format(new Date(milliseconds)), precision);
    }

    /** SQL time text of the milliseconds, with the given number of second fraction digits (0 to 3). */
    public static String getSqlTimeString(long milliseconds, int precision) {
        return withFraction(format("HH:mm:ss.SSS", null).format(new Date(milliseconds)), precision);
    }

    /** Cuts the three fraction digits of the text down to the precision (and its point with none). */
    private static String withFraction(String text, int precision) {
        int digits = Math.max(0, Math.min(precision, 3));
        return text.substring(0, text.length() - 3 + digits - (digits == 0 ? 1 : 0));
    }

    /** Milliseconds of a SQL timestamp text, read in the given zone (such as "GMT+0100") or the dataspace zone. */
    public static long getSqlTimestampMilliseconds(String value, String timezone) {
        try {
            return format(SQL_TIMESTAMP_FORMAT, timezone).parse(withThreeFractionDigits(value)).getTime();
        } catch (ParseException exception) {
            throw new IllegalArgumentException("Cannot parse value '" + value + "' to Timestamp.", exception);
        }
    }

    /** Pads the second fraction of the text to three digits (adding it when missing). */
    private static String withThreeFractionDigits(String value) {
        int point = value.lastIndexOf('.');
        if (point < 0) {
            return value + ".000";
        }
        int digits = value.length() - point - 1;
        return digits < 3 ? value + "000".substring(digits) : value;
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
