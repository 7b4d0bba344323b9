package com.alvitra.sef.trace.record;

import com.alvitra.Trace;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimestampResolverUtils {
    /**
     * Infers the order of a numeric date from sample values. The placeholder text is searched for
     * in the record pattern, and the regexp splits a sample into groups.
     */
    static class DigitTimestampFormatResolver implements TimestampFormatResolver {
        private final String pattern;
        private final String javaPattern;
        private final String regexp;
        private final int yearIndex;
        private final int monthIndex;
        private final int dayIndex;
        private final Pattern regexpPattern;

        public DigitTimestampFormatResolver(String pattern, String javaPattern, String regexp, int yearGroupIndex, int monthGroupIndex, int dayGroupIndex) {
            this.pattern = pattern;
            this.javaPattern = javaPattern;
            this.regexp = regexp;
            this.yearIndex = yearGroupIndex;
            this.monthIndex = monthGroupIndex;
            this.dayIndex = dayGroupIndex;
            this.regexpPattern = Pattern.compile(regexp);
        }

        @Override
        public String getPattern() {
            return pattern;
        }

        @Override
        public String resolve(List<String> timestamps) {
            Set<Integer> years = new HashSet<>();
            Set<Integer> months = new HashSet<>();
            Set<Integer> days = new HashSet<>();

            for (String timestamp : timestamps) {
                Matcher matcher = regexpPattern.matcher(timestamp);
                if (matcher.matches()) {
                    // The groups hold only digits, so the conversion cannot fail. Leading zeros
                    // are dropped, so "07" is checked as 7.
                    years.add(Integer.valueOf(matcher.group(yearIndex).trim()));
                    months.add(Integer.valueOf(matcher.group(monthIndex).trim()));
                    days.add(Integer.valueOf(matcher.group(dayIndex).trim()));
                }
            }
            boolean twoDigitYear = false;
            String javaPatternNew = javaPattern;
            int yearIndexNew = yearIndex;
            int monthIndexNew = monthIndex;
            int dayIndexNew = dayIndex;
            // The group whose values have four digits is taken as the year. Of the other two, a
            // group whose values all lie in 1..12 is the month. When both fit, the group with more
            // distinct values is taken as the day, since days vary more than months across a
            // sample.
            if (isYear4(years)) {
                if (isMonth(months) && isMonth(days)) {
                    if (months.size() > days.size()) {
                        monthIndexNew = dayIndex;
                        dayIndexNew = monthIndex;
                    }
                } else {
                    if (isMonth(days)) {
                        monthIndexNew = dayIndex;
                        dayIndexNew = monthIndex;
                    }
                }
            } else if (isYear4(days)) {
                yearIndexNew = dayIndex;
                dayIndexNew = yearIndex;
                if (isMonth(years) && isMonth(months)) {
                    if (months.size() > years.size()) {
                        dayIndexNew = monthIndex;
                        monthIndexNew = yearIndex;
                    } else {
                        dayIndexNew = yearIndex;
                        monthIndexNew = monthIndex;
                    }
                } else {
                    if (isMonth(years)) {
                        monthIndexNew = yearIndex;
                        dayIndexNew = monthIndex;
                    } else {
                        monthIndexNew = monthIndex;
                        dayIndexNew = yearIndex;
                    }
                }
            } else if (isYear4(months)) {
                yearIndexNew = monthIndex;
                monthIndexNew = yearIndex;
                if (isMonth(years) && isMonth(days)) {
                    if (days.size() > years.size()) {
                        dayIndexNew = dayIndex;
                        monthIndexNew = yearIndex;
                    } else {
                        dayIndexNew = yearIndex;
                        monthIndexNew = dayIndex;
                    }
                } else {
                    if (isMonth(years)) {
                        monthIndexNew = yearIndex;
                        dayIndexNew = dayIndex;
                    } else {
                        monthIndexNew = dayIndex;
                        dayIndexNew = yearIndex;
                    }
                }
            } else {
                // assume that year is 2 digit, day <-> month.
                twoDigitYear = true;
                if (isDay100(days)) {
                    if (isMonth(months) && isMonth(years)) {
                        if (months.size() < years.size()) {
                            monthIndexNew = yearIndex;
                            yearIndexNew = monthIndex;
                        } //else - no swap needed
                    } else if (isMonth(years)) {
                        monthIndexNew = yearIndex;
                        yearIndexNew = monthIndex;
                    }
                } else if (isDay100(years)) {
                    dayIndexNew = yearIndex;
                    yearIndexNew = dayIndex;
                    if (isMonth(months) && isMonth(days)) {
                        if (days.size() < months.size()) {
                            monthIndexNew = dayIndex;
                            yearIndexNew = monthIndex;
                        } else {
                            monthIndexNew = monthIndex;
                            yearIndexNew = dayIndex;
                        }
                    } else if (isMonth(days)) {
                        monthIndexNew = dayIndex;
                        yearIndexNew = monthIndex;
                    }
                } else if (isDay100(months)) {
                    dayIndexNew = monthIndex;
                    monthIndexNew = dayIndex;

                    if (isMonth(days) && isMonth(years)) {
                        if (days.size() < years.size()) {
                            monthIndexNew = yearIndex;
                            yearIndexNew = dayIndex;
                        } else {
                            monthIndexNew = dayIndex;
                            yearIndexNew = yearIndex;
                        }
                    } else if (isMonth(days)) {
                        monthIndexNew = dayIndex;
                        yearIndexNew = yearIndex;
                    }
                }
            }

            // Each date token of the default layout is replaced by the token of the field found in
            // its group. Example: samples "03-15-2024" give year group 3, month group 1 and day
            // group 2, so "yyyy-MM-dd HH:mm:ss.SSS" becomes "MM-dd-yyyy HH:mm:ss.SSS".
            Map<Integer, String> tokens = new HashMap<>();
            tokens.put(yearIndexNew, "yyyy");
            tokens.put(monthIndexNew, "MM");
            tokens.put(dayIndexNew, "dd");
            javaPatternNew = javaPatternNew.replace("yyyy", "\u0001").replace("MM", "\u0002").replace("dd", "\u0003")
                    .replace("\u0001", tokens.get(yearIndex)).replace("\u0002", tokens.get(monthIndex))
                    .replace("\u0003", tokens.get(dayIndex));
            // This runs after the tokens are placed because it looks for the four-letter "yyyy" token.
            if (twoDigitYear) {
                javaPatternNew = javaPatternNew.replace("yyyy", "yy");
            }
            return javaPatternNew;
        }

        /**
         * Only one value, whichever the HashSet yields first, decides the answer. Its width is
         * counted after conversion to int, so leading zeros do not count.
         */
        private boolean isYear4(Set<Integer> values) {
            if (values.size() == 0) {
                return false;
            }
            if (String.valueOf(values.iterator().next()).length() == 4) {
                return true;
            }
            return false;
        }

        /**
         * True only for a non-empty set whose values all lie in 1..12.
         */
        private boolean isMonth(Set<Integer> values) {
            if (values.size() == 0) {
                return false;
            }
            return values.stream().filter((Integer v) -> (v > 12 || v < 1)).count() == 0;
        }

        /**
         * True only for a non-empty set whose values all lie in 1..31.
         */
        private boolean isDay(Set<Integer> values) {
            if (values.size() == 0) {
                return false;
            }
            return values.stream().filter((Integer v) -> (v > 31 || v < 1)).count() == 0;
        }

        private boolean isDay100(Set<Integer> values) {
            if (values.size() == 0) {
                return false;
            }
            return isDay(values) && !isYear(values);
        }

        /**
         * A four-digit year must lie between 2016 and the current year. A two-digit year must lie
         * between 16 and the current year minus 2000.
         */
        private boolean isYear(Set<Integer> values) {
            if (values.size() == 0) {
                return false;
            }
            new Date(System.currentTimeMillis()).getYear();
            int yearMax = isYear4(values) ? Calendar.getInstance().get(Calendar.YEAR) : (Calendar.getInstance().get(Calendar.YEAR) - 2000);
            int yearMin = isYear4(values) ? 2016 : 16;
            return values.stream().filter((Integer v) -> (v > yearMax || v < yearMin)).count() == 0;
        }

        /**
         * Same range check for a single value, with the width taken from its digit count.
         */
        private boolean isYear(Integer v) {
            new Date(System.currentTimeMillis()).getYear();
            int yearMax = String.valueOf(v).length() == 4 ? Calendar.getInstance().get(Calendar.YEAR) : (Calendar.getInstance().get(Calendar.YEAR) - 2000);
            int yearMin = String.valueOf(v).length() == 4 ? 2016 : 16;
            return v <= yearMax && v >= yearMin;
        }
    }

    /**
     * getPattern gives placeholder text to look for in a record pattern; resolve gives a
     * SimpleDateFormat layout inferred from sample timestamps.
     */
    interface TimestampFormatResolver {
        String getPattern();
        String resolve(List<String> timestamps);
    }

    /**
     * parse returns null while no format is set or when the text does not fit the format; the
     * ParseException is logged, not thrown. The single SimpleDateFormat keeps state, so one parser
     * must not parse from several threads at once.
     */
    public static class TimestampFragmentParser extends LogRecordMatcherPattern.AbstractFragmentParserPattern<Timestamp> {
        private String javaFormat;
        private SimpleDateFormat simpleDateFormat;

        public TimestampFragmentParser(String pattern, int startPosition) {
            super("timestamp", pattern, startPosition);
        }

        public TimestampFragmentParser(String pattern, int startPosition, String javaFormat) {
            this(pattern, startPosition);
            if (javaFormat != null) {
                setTimestampJavaFormat(javaFormat);
            }
        }

        @Override
        public Timestamp parse(String s) {
            if (simpleDateFormat != null) {
                try {
                    return new Timestamp(simpleDateFormat.parse(s).getTime());
                } catch (ParseException e) {
                    Trace.logException(this, e, false);
                    return null;
                }
            }
            return null;
        }

        /**
         * Replaces the formatter; an invalid layout makes the SimpleDateFormat constructor throw.
         */
        public void setTimestampJavaFormat(String javaFormat) {
            this.javaFormat = javaFormat;
            simpleDateFormat = new SimpleDateFormat(javaFormat);
        }

        public String getJavaFormat() {
            return javaFormat;
        }
    }

    public static class TimestampFragmentParserRegexp extends LogRecordMatcherRegexp.AbstractFragmentParserRegexp<Timestamp> {
        private String javaFormat;
        private SimpleDateFormat simpleDateFormat;

        public TimestampFragmentParserRegexp(int regexpGroupIndex, String javaFormat) {
            super("timestamp", regexpGroupIndex);
            if (javaFormat != null) {
                setTimestampJavaFormat(javaFormat);
            }
        }

        @Override
        public Timestamp parse(String s) {
            if (simpleDateFormat != null) {
                try {
                    return new Timestamp(simpleDateFormat.parse(s).getTime());
                } catch (ParseException e) {
                    Trace.logException(this, e, false);
                    return null;
                }
            }
            return null;
        }

        public void setTimestampJavaFormat(String javaFormat) {
            this.javaFormat = javaFormat;
            simpleDateFormat = new SimpleDateFormat(javaFormat);
        }

        public String getJavaFormat() {
            return javaFormat;
        }
    }

    /**
     * Only the first occurrence of the timestamp placeholder is used; without one,
     * IllegalArgumentException is thrown.
     */
    public static LogRecordMatcher.FragmentParserPattern<?> createParser(String pattern, String timestampPattern, String timestampJavaFormat) {
        int index = pattern.indexOf(timestampPattern);
        if (index == -1) {
            throw new IllegalArgumentException("Timestamp pattern '" + timestampPattern + "' not found in pattern '" + pattern + "'.");
        }
        return new TimestampFragmentParser(timestampPattern, index, timestampJavaFormat);
    }

    /**
     * Returns null and registers nothing when the converted format is absent from the record
     * pattern.
     */
    public static LogRecordMatcher.FragmentParserPattern<Timestamp> resolveTimestamp(LogRecordMatcherPattern logRecordPattern, String javaFormat) {
        String pattern = convertJavaFormat(javaFormat);
        int startIndex = logRecordPattern.getPatternString().indexOf(pattern);
        if (startIndex == -1) {
            return null;
        }
        TimestampFragmentParser timestampFragmentParser = new TimestampFragmentParser(pattern, startIndex, javaFormat);
        logRecordPattern.addFragmentParser(timestampFragmentParser);
        return timestampFragmentParser;
    }
    /**
     * Maps format letters to placeholders: N for a numeric field and W for a word field. Longer
     * runs are replaced before shorter ones so that, for example, "yyyy" collapses to one N and
     * not several. "M" passes through W and ends as N, while "E" and "a" are turned into W only
     * after the W-to-N step, so they stay W. Letters inside quoted literals are replaced as well.
     * Example: "yyyy-MM-dd HH:mm:ss.SSS" becomes "N-N-N N:N:N.N".
     */
    private static String convertJavaFormat(String javaFormat) {
        javaFormat = javaFormat.replace("yyyy", "N");
        javaFormat = javaFormat.replace("yyy", "N");
        javaFormat = javaFormat.replace("yy", "N");
        javaFormat = javaFormat.replace("MM", "N");
        javaFormat = javaFormat.replace("M", "W");
        javaFormat = javaFormat.replace("ww", "N");
        javaFormat = javaFormat.replace("WW", "N");
        javaFormat = javaFormat.replace("W", "N");
        javaFormat = javaFormat.replace("DDD", "N");
        javaFormat = javaFormat.replace("DD", "N");
        javaFormat = javaFormat.replace("D", "N");
        javaFormat = javaFormat.replace("dd", "N");
        javaFormat = javaFormat.replace("dd", "N");
        javaFormat = javaFormat.replace("d", "N");
        javaFormat = javaFormat.replace("FF", "N");
        javaFormat = javaFormat.replace("F", "N");
        javaFormat = javaFormat.replace("E", "W");
        javaFormat = javaFormat.replace("uuu", "N");
        javaFormat = javaFormat.replace("uu", "N");
        javaFormat = javaFormat.replace("u", "N");
        javaFormat = javaFormat.replace("aa", "W");
        javaFormat = javaFormat.replace("a", "W");
        javaFormat = javaFormat.replace("HH", "N");
        javaFormat = javaFormat.replace("H", "N");
        javaFormat = javaFormat.replace("kk", "N");
        javaFormat = javaFormat.replace("k", "N");
        javaFormat = javaFormat.replace("KK", "N");
        javaFormat = javaFormat.replace("K", "N");
        javaFormat = javaFormat.replace("hh", "N");
        javaFormat = javaFormat.replace("h", "N");
        javaFormat = javaFormat.replace("mm", "N");
        javaFormat = javaFormat.replace("m", "N");
        javaFormat = javaFormat.replace("sss", "N");
        javaFormat = javaFormat.replace("ss", "N");
        javaFormat = javaFormat.replace("s", "N");
        javaFormat = javaFormat.replace("SSS", "N");
        javaFormat = javaFormat.replace("SS", "N");
        javaFormat = javaFormat.replace("S", "N");
        javaFormat = javaFormat.replace("Z", "N");
        javaFormat = javaFormat.replace("X", "N");
        return javaFormat;
    }


    /**
     * Order matters, because the first entry whose placeholder the record pattern contains wins.
     * The zone-suffixed forms come before "N-N-N N:N:N.N", which is a prefix of both. The three
     * integers name the regexp groups that hold year, month and day in the default layout, e.g. 3,
     * 1, 2 for "MM/dd/yyyy".
     */
    private static final TimestampFormatResolver[] timestampFormatResolvers = new TimestampFormatResolver[]{
        new DigitTimestampFormatResolver(
            "N-N-N N:N:N.N+N",
            "yyyy-MM-dd HH:mm:ss.SSS ZZZZ",
            "(\\d{2,4})\\-(\\d{2,4})\\-(\\d{2,4})(\\s*)(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d{2,4})(\\s*)(\\+\\d{2,4})",
            1, 2, 3),
        new DigitTimestampFormatResolver(
            "N-N-N N:N:N.N-N",
            "yyyy-MM-dd HH:mm:ss.SSS ZZZZ",
            "(\\d{2,4})\\-(\\d{2,4})\\-(\\d{2,4})(\\s*)(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d{2,4})(\\s*)(\\-\\d{2,4})",
            1, 2, 3),
        new DigitTimestampFormatResolver(
            "N-N-N N:N:N.N",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "(\\d{2,4})\\-(\\d{2,4})\\-(\\d{2,4})(\\s*)(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d{2,4})",
            1, 2, 3),
        new DigitTimestampFormatResolver(
            "N/N/N N:N:N.N",
            "MM/dd/yyyy HH:mm:ss.SSS",
            "(\\d{2,4})/(\\d{2,4})/(\\d{2,4})(\\s*)(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d{2,4})",
            3, 1, 2),
        new DigitTimestampFormatResolver(
            "N:N:N.N N-N-N",
            "HH:mm:ss.SSS yyyy-MM-dd",
            "(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d{2,4})(\\s*)(\\d{2,4})\\-(\\d{2,4})\\-(\\d{2,4})",
            6, 7, 8),
        new DigitTimestampFormatResolver(
            "N:N:N.N N/N/N",
            "HH:mm:ss.SSS MM/dd/yyyy",
            "(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d{2,4})(\\s*)(\\d{2,4})/(\\d{2,4})/(\\d{2,4})",
            8, 6, 7),
    };

    // extract timestamp from designated text line.
    public static LogRecordMatcher.FragmentParserPattern<Timestamp> resolveTimestamp(LogRecordMatcherPattern logRecordPattern, List<LogRecordMatcherResolver.LinePattern> linePatterns) {
        // Returns null when no known timestamp shape is in the record pattern.
        TimestampFormatResolver timestampFormatResolver = findTimestampPattern(logRecordPattern.getPatternString());
        if (timestampFormatResolver == null) {
            return null;
        }
        // The parser is registered before its format is known; until the format is set, parse
        // returns null.
        TimestampFragmentParser timestampFragmentParser = new TimestampFragmentParser(
            timestampFormatResolver.getPattern(),
            logRecordPattern.getPatternString().indexOf(timestampFormatResolver.getPattern()));
        logRecordPattern.addFragmentParser(timestampFragmentParser);

        resolveTimestampJavaFormat(logRecordPattern, linePatterns, timestampFragmentParser, timestampFormatResolver);
        return timestampFragmentParser;
    }

    private static void resolveTimestampJavaFormat(
            LogRecordMatcherPattern logRecordPattern, List<LogRecordMatcherResolver.LinePattern> linePatterns,
            TimestampFragmentParser timestampFragmentParser, TimestampFormatResolver timestampFormatResolver) {
        // Samples are the trimmed timestamp fragments of the lines that match the whole record
        // pattern.
        List<String> timestampStrings = collectTimestampStrings(logRecordPattern, linePatterns, timestampFragmentParser);
        String format = timestampFormatResolver.resolve(timestampStrings);
        // A null result leaves the parser without a format.
        if (format != null) {
            timestampFragmentParser.setTimestampJavaFormat(format);
        }
    }

    private static List<String> collectTimestampStrings(LogRecordMatcherPattern logRecordPattern, List<LogRecordMatcherResolver.LinePattern> linePatterns, TimestampFragmentParser timestampFragmentParser) {
        List<String> timestampStrings = new ArrayList<>();
        for (LogRecordMatcherResolver.LinePattern linePattern : linePatterns) {
            Matcher matcher = logRecordPattern.matches(linePattern.line);
            if (matcher.matches()) {
                String value = logRecordPattern.getStringValueFor(matcher, timestampFragmentParser);
                if (value != null) {
                    timestampStrings.add(value.trim());
                }
            }
        }
        return timestampStrings;
    }

    /**
     * First match by plain substring containment.
     */
    private static TimestampFormatResolver findTimestampPattern(String pattern) {
        for (TimestampFormatResolver timestampFormatResolver : timestampFormatResolvers) {
            if (pattern.contains(timestampFormatResolver.getPattern())) {
                return timestampFormatResolver;
            }
        }
        return null;
    }

    /**
     * Checks the first regexp by hand; it prints true and "1999-02-03".
     */
    public static void main(String[] args) {
        String timestampParserRegexp = "(\\d{2,4})\\-(\\d{2,4})\\-(\\d{2,4})(\\s*)(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d{2,4})(\\s*)(\\+\\d{2,4})";

        Pattern pattern = Pattern.compile(timestampParserRegexp);
        Matcher matcher = pattern.matcher("1999-02-03 11:12:13.123+1234");
        System.out.println(matcher.matches());
        System.out.println(matcher.group(1) + "-" + matcher.group(2) + "-" + matcher.group(3));
    }
}
