package com.alvitra.sef.trace.record;

/**
 * Finds how the records of a log look from its lines.
 */
public class LogRecordMatcherResolver {

    /**
     * One sample line of a log.
     */
    public static class LinePattern {
        public final String line;

        public LinePattern(String line) {
            this.line = line;
        }
    }
}
