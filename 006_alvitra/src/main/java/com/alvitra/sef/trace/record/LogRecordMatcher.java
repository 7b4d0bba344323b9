package com.alvitra.sef.trace.record;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Matches the records of a log and reads the fragments of a matched record.
 */
public interface LogRecordMatcher {

    /**
     * Reads one fragment of a record, found in a group of the record regexp.
     */
    interface FragmentParser<T> {
        String getName();

        int getRegexpGroupIndex();

        T parse(String value);
    }

    /**
     * A fragment parser placed by its text in a record pattern.
     */
    interface FragmentParserPattern<T> extends FragmentParser<T> {
        String getPattern();

        int getPatternStartPosition();
    }

    Matcher matches(CharSequence line);

    String getStringValueFor(Matcher matcher, FragmentParser<?> parser);

    List<FragmentParser<?>> listFragmentParsers();

    String getRecordRegexp();

    FragmentParser<?> getFragmentParser(String name);
}
