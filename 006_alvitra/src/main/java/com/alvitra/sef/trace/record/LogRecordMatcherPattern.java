/*
 * Matches log lines with a regular expression built from a symbol pattern. The constructor
 * normalizes the pattern, and buildRegexp turns it into one regexp wrapped as "(header)(.*)",
 * where group 1 is the header and the last group is the rest of the line. Fragment parsers, such
 * as the timestamp parser the builder may add, mark pieces of the pattern. On every rebuild the
 * pattern reports the group number of each fragment, which is stored on the parser and shifted by
 * one for the outer header group. Callers take a Matcher from matches and read fragment text
 * through getStringValueFor.
 */
package com.alvitra.sef.trace.record;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogRecordMatcherPattern implements LogRecordMatcher {

    /**
     * Pattern to match log record
     */
    private final SymbolPatterns.CompoundSymbolPattern pattern;

    /**
     * Internal regexp pattern to match log record pattern
     */
    private String patternRegexp;

    /**
     * Regexp pattern to match log record
     */
    private String recordRegexp;

    /**
     * Compiled regexp pattern to match log records
     */
    private Pattern recordRegexpPattern;

    /**
     * Custom helper to parse pattern fragments
     * @param <T> pattern fragment parser type
     */
    public static abstract class AbstractFragmentParserPattern<T> implements FragmentParserPattern<T> {

        /**
         * Fragment parser name
         */
        private String name;

        /**
         * Pattern fragment
         */
        private String pattern;

        /**
         * Pattern fragment position
         */
        private int patternStartPosition;

        /**
         * Corresponding to this parser group index in monolithic record pattern
         * with all other parsers when they are a single regexp
         */
        private int regexpGroupIndex;

        /**
         * The group index is not set here; the enclosing matcher writes it on each rebuild after
         * the parser is added.
         */
        public AbstractFragmentParserPattern(String name, String pattern, int patternStartPosition) {
            this.name = name;
            this.pattern = pattern;
            this.patternStartPosition = patternStartPosition;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getPattern() {
            return pattern;
        }

        @Override
        public int getPatternStartPosition() {
            return patternStartPosition;
        }

        @Override
        public int getRegexpGroupIndex() {
            return regexpGroupIndex;
        }

        @Override
        public String toString() {
            return "AbstractFragmentResolver{" +
                "name='" + name + '\'' +
                ", pattern='" + pattern + '\'' +
                '}';
        }
    }

    /**
     * Custom parsers of pattern fragments
     */
    private final List<FragmentParser<?>> fragmentParsers = new ArrayList<>();

    /**
     * Index of group in resulting record regexp that contains record header
     */
    private int headerIndex = -1;

    /**
     * Index of group in resulting record regexp that contains record content
     */
    private int contentIndex = -1;

    protected LogRecordMatcherPattern(SymbolPatterns.CompoundSymbolPattern pattern) {
        super();
        // Each step's result replaces the pattern in turn, and only the final result is stored and
        // compiled.
        pattern = pattern.unroll();
        pattern = pattern.trimTrailingSpaces();
        pattern = pattern.compress();
        this.pattern = pattern;

        buildRegexp();
    }

    private void buildRegexp() {

        // two groups for header and content.
        this.patternRegexp = buildPatternRegexp();
        // With no parsers, the header is group 1 and the content group 2. With one parser whose
        // fragment is group 1 inside patternRegexp, that fragment becomes group 2 and the content
        // group 3. contentIndex equals size + 2 only if patternRegexp adds exactly one capturing
        // group per parser.
        this.recordRegexp = "(" + patternRegexp + ")(.*)";
        headerIndex = 1;
        contentIndex = fragmentParsers.size() + 2;

        // for all additional parsers increase group indexes, because
        // they are placed in the monolithic regexp after the header group.
        for ( int i = 0; i < this.fragmentParsers.size(); i++) {
            AbstractFragmentParserPattern fragmentParser = (AbstractFragmentParserPattern) this.fragmentParsers.get( i);
            // buildPatternRegexp has just reset these indexes, so each rebuild shifts them exactly
            // once. Shifting without that reset would add the offset again.
            fragmentParser.regexpGroupIndex = fragmentParser.regexpGroupIndex + 1;
        }

        this.recordRegexpPattern = Pattern.compile( this.recordRegexp);
    }

    /**
     * Fragments and start positions are passed as parallel arrays in parser-list order.
     * getRegexpWithWrap fills fragmentRegexpIndexes with each fragment's group number in the
     * returned regexp. Every stored parser is cast to AbstractFragmentParserPattern, so parsers
     * must extend that class.
     */
    private String buildPatternRegexp() {
        String[] patternFragments = new String[this.fragmentParsers.size()];
        int[] startPositions = new int[this.fragmentParsers.size()];
        for ( int i = 0; i < this.fragmentParsers.size(); i++) {
            patternFragments[i] = ((FragmentParserPattern) this.fragmentParsers.get(i)).getPattern();
            startPositions[i] = ((FragmentParserPattern) this.fragmentParsers.get( i)).getPatternStartPosition();
        }
        int[] fragmentRegexpIndexes = new int[patternFragments.length];

        String regexp = this.pattern.getRegexpWithWrap( patternFragments, startPositions, fragmentRegexpIndexes);

        for (int i = 0; i < fragmentRegexpIndexes.length; i++) {
            ((AbstractFragmentParserPattern) this.fragmentParsers.get( i)).regexpGroupIndex = fragmentRegexpIndexes[ i];
        }

        return regexp;
    }

    @Override
    public Matcher matches(CharSequence line) {
        return this.recordRegexpPattern.matcher(line);
    }

    /**
     * Only parsers held by this matcher are accepted, compared with indexOf. The Matcher must come
     * from matches and have matched; a fragment group that did not take part yields null.
     */
    @Override
    public String getStringValueFor(Matcher matcher, FragmentParser<?> parser) {
        int resolverIndex = this.fragmentParsers.indexOf(parser);
        if (resolverIndex == -1) {
            throw new IllegalArgumentException("Unknown resolver '" + parser + "'.");
        }

        return matcher.group(parser.getRegexpGroupIndex());
    }

    @Override
    public List<FragmentParser<?>> listFragmentParsers() {
        // A copy, so callers cannot change the parser list or skip the rebuild.
        return new ArrayList<>(fragmentParsers);
    }

    public String getPatternString() {
        return this.pattern.getPattern();
    }

    public String getPatternRegexp() {
        return this.patternRegexp;
    }

    @Override
    public String getRecordRegexp() {
        return recordRegexp;
    }

    public int getHeaderIndex() {
        return headerIndex;
    }

    public int getContentIndex() {
        return contentIndex;
    }

    /**
     * Adds fragment parser
     * @param fragmentParser
     */
    public void addFragmentParser(FragmentParserPattern<?> fragmentParser) {
        // Names must be unique; a duplicate is rejected before the list changes. The regexp is
        // then rebuilt so the new fragment gets a group.
        if (this.getFragmentParser( fragmentParser.getName()) != null) {
            throw new IllegalArgumentException("Resolver with name '" + fragmentParser.getName() + "' already added.");
        }
        this.fragmentParsers.add( fragmentParser);
        buildRegexp();
    }

    @Override
    public FragmentParser<?> getFragmentParser(String name) {
        // Linear search by exact name; returns null when none matches.
        return this.fragmentParsers.stream()
                .filter(r -> r.getName().equals(name))
                .findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return "LogRecordPattern{" +
            "pattern=" + pattern.getPattern() +
            ", recordRegexp='" + recordRegexp + '\'' +
            ", fragmentParsers=" + fragmentParsers +
            '}';
    }

    public static LogRecordMatcherPatternBuilder builder() {
        return new LogRecordMatcherPatternBuilder();
    }

    public static class LogRecordMatcherPatternBuilder {

        private String pattern;

        private String timestampPattern;

        private String timestampJavaFormat;

        private LogRecordMatcherPatternBuilder() {
        }

        public LogRecordMatcherPatternBuilder pattern(final String pattern) {
            this.pattern = pattern;
            return this;
        }

        public LogRecordMatcherPatternBuilder timestampPattern(final String timestampPattern) {
            this.timestampPattern = timestampPattern;
            return this;
        }

        public LogRecordMatcherPatternBuilder timestampJavaFormat(final String timestampJavaFormat) {
            this.timestampJavaFormat = timestampJavaFormat;
            return this;
        }

        /**
         * A pattern that is not already compound is wrapped in one. The timestamp parser is added
         * only when timestampPattern is set, and timestampJavaFormat is passed on even when null.
         */
        public LogRecordMatcherPattern build() {

            SymbolPatterns.SymbolPattern symbolPattern = SymbolPatterns.from(pattern);

            LogRecordMatcherPattern matcherPattern = new LogRecordMatcherPattern(
                    symbolPattern instanceof SymbolPatterns.CompoundSymbolPattern
                            ? (SymbolPatterns.CompoundSymbolPattern) symbolPattern
                            : new SymbolPatterns.CompoundSymbolPattern(symbolPattern));

            if ( this.timestampPattern != null) {
                matcherPattern.addFragmentParser(
                        TimestampResolverUtils.createParser(pattern, timestampPattern, timestampJavaFormat));
            }

            return matcherPattern;
        }
    }


}
