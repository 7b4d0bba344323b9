/*
 * Checks how timestamp formats are worked out from a log pattern plus sample lines, and parsing
 * with a format given to a regexp matcher. The helper resolves a parser, checks it against the
 * first sample and returns the Java format it found. Each first sample encodes 2024-03-15
 * 10:11:12.123 with "hello" as content, laid out in a different field order.
 */
package com.alvitra.sef.trace.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import org.junit.Test;

public class TimestampResolverUtilsTest {

    /**
     * Each caller's first line must hold the instant 2024-03-15 10:11:12.123 and the content
     * "hello", or the checks here fail before the format is compared.
     */
    private static String resolve(String pattern, String... lines) {
        LogRecordMatcherPattern matcher = LogRecordMatcherPattern.builder().pattern(pattern).build();
        List<LogRecordMatcherResolver.LinePattern> samples = new ArrayList<>();
        for (String line : lines) {
            samples.add(new LogRecordMatcherResolver.LinePattern(line));
        }
        TimestampResolverUtils.TimestampFragmentParser parser =
                (TimestampResolverUtils.TimestampFragmentParser) TimestampResolverUtils.resolveTimestamp(matcher, samples);
        Matcher match = matcher.matches(lines[0]);
        // A Matcher needs a successful matches() before group can be read.
        match.matches();
        assertEquals(Timestamp.valueOf("2024-03-15 10:11:12.123"), parser.parse(matcher.getStringValueFor(match, parser).trim()));
        assertEquals("hello", match.group(matcher.getContentIndex()).trim());
        return parser.getJavaFormat();
    }

    @Test
    public void resolvesDateFirstFormats() {
        assertEquals("yyyy-MM-dd HH:mm:ss.SSS", resolve("[N-N-N N:N:N.N] ", "[2024-03-15 10:11:12.123] hello", "[2024-04-16 10:11:12.123] x"));
        assertEquals("dd-MM-yyyy HH:mm:ss.SSS", resolve("[N-N-N N:N:N.N] ", "[15-03-2024 10:11:12.123] hello", "[16-04-2024 10:11:12.123] x"));
        // the year placed last
        assertEquals("MM-dd-yyyy HH:mm:ss.SSS", resolve("[N-N-N N:N:N.N] ", "[03-15-2024 10:11:12.123] hello", "[04-16-2024 10:11:12.123] x"));
        assertEquals("dd-yyyy-MM HH:mm:ss.SSS", resolve("[N-N-N N:N:N.N] ", "[15-2024-03 10:11:12.123] hello", "[16-2024-04 10:11:12.123] x"));
        assertEquals("MM/dd/yyyy HH:mm:ss.SSS", resolve("[N/N/N N:N:N.N] ", "[03/15/2024 10:11:12.123] hello", "[04/16/2024 10:11:12.123] x"));
    }

    @Test
    public void resolvesTwoDigitYearLast() {
        // 24 sits last and 15 first, and for the result to be March 15 they must be read as yy and
        // dd.
        assertEquals("dd-MM-yy HH:mm:ss.SSS", resolve("[N-N-N N:N:N.N] ", "[15-03-24 10:11:12.123] hello", "[16-04-24 10:11:12.123] x"));
    }

    /** The date after the time sits in groups 6 to 8 of the sample regexp. */
    @Test
    public void resolvesTimeFirstFormats() {
        assertEquals("HH:mm:ss.SSS yyyy-MM-dd", resolve("[N:N:N.N N-N-N] ", "[10:11:12.123 2024-03-15] hello", "[10:11:12.123 2024-04-16] x"));
        assertEquals("HH:mm:ss.SSS MM/dd/yyyy", resolve("[N:N:N.N N/N/N] ", "[10:11:12.123 03/15/2024] hello", "[10:11:12.123 04/16/2024] x"));
    }

    @Test
    public void patternWithoutTimestampGivesNoParser() {
        LogRecordMatcherPattern matcher = LogRecordMatcherPattern.builder().pattern("[W] W").build();
        // A pattern made only of W tokens has no timestamp, so no parser is produced even without
        // samples.
        assertNull(TimestampResolverUtils.resolveTimestamp(matcher, new ArrayList<>()));
    }

    @Test
    public void regexpMatcherParsesGivenGroup() {
        // Group 1 is two non-space runs, "2024-03-15 10:11:12.123", and it is parsed with the
        // given format; group 2 is "started".
        LogRecordMatcherRegexp matcher = LogRecordMatcherRegexp.builder().recordRegexp("(\\S+ \\S+) (.*)")
                .timestampRegexpGroupIndex(1).timestampJavaFormat("yyyy-MM-dd HH:mm:ss.SSS").build();
        Matcher match = matcher.matches("2024-03-15 10:11:12.123 started");
        match.matches();
        LogRecordMatcher.FragmentParser<?> parser = matcher.getFragmentParser("timestamp");
        assertEquals(Timestamp.valueOf("2024-03-15 10:11:12.123"), parser.parse(matcher.getStringValueFor(match, parser)));
    }
}
