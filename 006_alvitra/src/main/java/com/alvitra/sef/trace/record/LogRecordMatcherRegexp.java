/*
 * Matches log lines with a regular expression the caller supplies, compiled once in the private
 * constructor that the builder calls. Fragment parsers carry a fixed group number into that
 * expression, and getStringValueFor reads that group directly, with no rebuilding and no check
 * that the parser belongs to this matcher. The builder adds a timestamp parser only when both a
 * group index and a Java format are given.
 */
package com.alvitra.sef.trace.record;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogRecordMatcherRegexp implements LogRecordMatcher {

    /**
     * Regexp pattern to match log record
     */
    private final String recordRegexp;

    /**
     * Compiled regexp pattern to match log records
     */
    private final Pattern recordRegexpPattern;

    /**
     * Custom parsers of pattern fragments
     */
    private final List<FragmentParser<?>> fragmentParsers = new ArrayList<>();

    /**
     * Custom helper to parse pattern fragments
     * @param <T> pattern fragment parser type
     */
    public static abstract class AbstractFragmentParserRegexp<T> implements FragmentParser<T> {

        /**
         * Fragment parser name
         */
        private final String name;

        /**
         * Corresponding to this parser group index in monolithic record pattern
         * with all other parsers when they are a single regexp
         */
        private final int regexpGroupIndex;

        /**
         * The group index is fixed here and must name a capturing group of the record regexp; a
         * larger number makes Matcher.group throw when the value is read.
         */
        public AbstractFragmentParserRegexp(String name, int regexpGroupIndex) {
            this.name = name;
            this.regexpGroupIndex = regexpGroupIndex;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getRegexpGroupIndex() {
            return regexpGroupIndex;
        }

        @Override
        public String toString() {
            return "AbstractFragmentParserRegexp{" +
                "name='" + name + '\'' +
                ", regexpGroupIndex=" + regexpGroupIndex +
                '}';
        }
    }

    /**
     * The expression is compiled once; an invalid one makes Pattern.compile throw, so build fails.
     */
    private LogRecordMatcherRegexp(String recordRegexp) {
        this.recordRegexp = recordRegexp;
        this.recordRegexpPattern = Pattern.compile( this.recordRegexp);
    }

    @Override
    public Matcher matches(CharSequence line) {
        return this.recordRegexpPattern.matcher(line);
    }

    /**
     * Any parser's group index is used as given, and the Matcher must already have matched.
     */
    @Override
    public String getStringValueFor(Matcher matcher, FragmentParser<?> resolver) {
        return matcher.group( resolver.getRegexpGroupIndex());
    }

    @Override
    public List<FragmentParser<?>> listFragmentParsers() {
        return new ArrayList<>(fragmentParsers);
    }

    @Override
    public String getRecordRegexp() {
        return this.recordRegexp;
    }

    /**
     * Adds fragment parser
     * @param parserRegexp
     */
    public void addFragmentParser( AbstractFragmentParserRegexp<?> parserRegexp) {
        // No duplicate-name check, so getFragmentParser returns the first parser added under a
        // name.
        this.fragmentParsers.add( parserRegexp);
    }

    @Override
    public FragmentParser<?> getFragmentParser(String name) {
        return this.fragmentParsers.stream()
                .filter(r -> r.getName().equals(name))
                .findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return "LogRecordRegexp{" +
            "recordRegexp='" + recordRegexp + '\'' +
            ", recordRegexpPattern=" + recordRegexpPattern +
            ", fragmentParsers=" + fragmentParsers +
            '}';
    }

    public static LogRecordMatcherRegexpBuilder builder() {
        return new LogRecordMatcherRegexpBuilder();
    }

    public static class LogRecordMatcherRegexpBuilder {

        private String recordRegexp;

        /**
         * -1 means no timestamp group was set; build adds a timestamp parser only when this
         * differs from -1.
         */
        private int timestampRegexpGroupIndex = -1;

        private String timestampJavaFormat;

        private LogRecordMatcherRegexpBuilder() {
        }

        public LogRecordMatcherRegexpBuilder recordRegexp(final String recordRegexp) {
            this.recordRegexp = recordRegexp;
            return this;
        }

        public LogRecordMatcherRegexpBuilder timestampRegexpGroupIndex(final int timestampRegexpGroupIndex) {
            this.timestampRegexpGroupIndex = timestampRegexpGroupIndex;
            return this;
        }

        public LogRecordMatcherRegexpBuilder timestampJavaFormat(final String timestampJavaFormat) {
            this.timestampJavaFormat = timestampJavaFormat;
            return this;
        }

        public LogRecordMatcherRegexp build() {

            LogRecordMatcherRegexp matcherRegexp = new LogRecordMatcherRegexp(recordRegexp);

            // Add timestamp parser to matcher when timestamp format info is provided.
            if ( this.timestampRegexpGroupIndex != -1 && this.timestampJavaFormat != null) {
                matcherRegexp.addFragmentParser(
                        new TimestampResolverUtils.TimestampFragmentParserRegexp(timestampRegexpGroupIndex, timestampJavaFormat));
            }

            return matcherRegexp;
        }
    }
}
