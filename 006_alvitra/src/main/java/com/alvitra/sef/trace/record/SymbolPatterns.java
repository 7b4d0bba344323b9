package com.alvitra.sef.trace.record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The symbol patterns that describe a log record: N number, d digit, W word including digits,
 * CN class name, IP address, QS quoted string, "..." the element before repeated; a space stands
 * for one or more spaces, and any other symbol is a delimiter that may have whitespace around it.
 */
public class SymbolPatterns {

    public interface SymbolPattern {
        /** The pattern text of this symbol. */
        String getPattern();

        /** The regexp matching this symbol, with no capturing group. */
        String getRegexp();
    }

    static class Placeholder implements SymbolPattern {
        private final String pattern;
        private final String regexp;

        Placeholder(String pattern, String regexp) {
            this.pattern = pattern;
            this.regexp = regexp;
        }

        public String getPattern() {
            return pattern;
        }

        public String getRegexp() {
            return regexp;
        }
    }

    static class Space extends Placeholder {
        Space() {
            super(" ", "\\s+");
        }
    }

    static class Delimiter extends Placeholder {
        Delimiter(char delimiter) {
            super(String.valueOf(delimiter), "\\s*" + Pattern.quote(String.valueOf(delimiter)) + "\\s*");
        }
    }

    /** "...": the element before it, repeated; unroll() binds it to that element. */
    static class Repeat implements SymbolPattern {
        private final SymbolPattern repeated;

        Repeat(SymbolPattern repeated) {
            this.repeated = repeated;
        }

        public String getPattern() {
            return "...";
        }

        public String getRegexp() {
            return repeated == null ? "" : "(?:\\s*" + repeated.getRegexp() + ")*";
        }
    }

    public static class CompoundSymbolPattern implements SymbolPattern {
        private final List<SymbolPattern> symbols;

        public CompoundSymbolPattern(SymbolPattern... symbols) {
            this(Arrays.asList(symbols));
        }

        CompoundSymbolPattern(List<SymbolPattern> symbols) {
            this.symbols = new ArrayList<>(symbols);
        }

        public String getPattern() {
            StringBuilder result = new StringBuilder();
            symbols.forEach(symbol -> result.append(symbol.getPattern()));
            return result.toString();
        }

        public String getRegexp() {
            return getRegexpWithWrap(new String[0], new int[0], new int[0]);
        }

        /** Flattens nested compounds and binds each "..." to the element before it. */
        public CompoundSymbolPattern unroll() {
            List<SymbolPattern> result = new ArrayList<>();
            for (SymbolPattern symbol : symbols) {
                if (symbol instanceof CompoundSymbolPattern) {
                    result.addAll(((CompoundSymbolPattern) symbol).unroll().symbols);
                } else if (symbol instanceof Repeat) {
                    result.add(new Repeat(result.isEmpty() ? null : result.get(result.size() - 1)));
                } else {
                    result.add(symbol);
                }
            }
            return new CompoundSymbolPattern(result);
        }

        public CompoundSymbolPattern trimTrailingSpaces() {
            List<SymbolPattern> result = new ArrayList<>(symbols);
            while (!result.isEmpty() && result.get(result.size() - 1) instanceof Space) {
                result.remove(result.size() - 1);
            }
            return new CompoundSymbolPattern(result);
        }

        /** Merges runs of spaces into one. */
        public CompoundSymbolPattern compress() {
            List<SymbolPattern> result = new ArrayList<>();
            for (SymbolPattern symbol : symbols) {
                if (!(symbol instanceof Space && !result.isEmpty() && result.get(result.size() - 1) instanceof Space)) {
                    result.add(symbol);
                }
            }
            return new CompoundSymbolPattern(result);
        }

        /**
         * The regexp of the whole pattern, where each fragment (its text at its start position
         * in getPattern()) is wrapped in a capturing group; the group number of fragment i is
         * written to groupIndexes[i]. No other group captures.
         */
        public String getRegexpWithWrap(String[] fragments, int[] startPositions, int[] groupIndexes) {
            StringBuilder regexp = new StringBuilder();
            int position = 0;
            int group = 0;
            int openFragment = -1;
            for (SymbolPattern symbol : symbols) {
                if (openFragment == -1) {
                    for (int i = 0; i < fragments.length; i++) {
                        if (startPositions[i] == position) {
                            openFragment = i;
                            groupIndexes[i] = ++group;
                            regexp.append('(');
                        }
                    }
                }
                regexp.append(symbol.getRegexp());
                position += symbol.getPattern().length();
                if (openFragment != -1 && position >= startPositions[openFragment] + fragments[openFragment].length()) {
                    regexp.append(')');
                    openFragment = -1;
                }
            }
            if (openFragment != -1) {
                regexp.append(')');
            }
            return regexp.toString();
        }
    }

    /**
     * Parses a pattern text into its symbols; a text of one symbol gives that symbol alone.
     */
    public static SymbolPattern from(String pattern) {
        List<SymbolPattern> symbols = new ArrayList<>();
        for (int i = 0; i < pattern.length(); ) {
            if (pattern.startsWith("CN", i)) {
                symbols.add(new Placeholder("CN", "[\\w$]+(?:\\.[\\w$]+)*"));
                i += 2;
            } else if (pattern.startsWith("IP", i)) {
                symbols.add(new Placeholder("IP", "\\d{1,3}(?:\\.\\d{1,3}){3}"));
                i += 2;
            } else if (pattern.startsWith("QS", i)) {
                symbols.add(new Placeholder("QS", "\"(?:[^\"\\\\]|\\\\.)*\""));
                i += 2;
            } else if (pattern.startsWith("...", i)) {
                symbols.add(new Repeat(null));
                i += 3;
            } else {
                char c = pattern.charAt(i++);
                if (c == 'N') {
                    symbols.add(new Placeholder("N", "\\d+"));
                } else if (c == 'd') {
                    symbols.add(new Placeholder("d", "\\d"));
                } else if (c == 'W') {
                    symbols.add(new Placeholder("W", "\\w+"));
                } else if (c == ' ') {
                    symbols.add(new Space());
                } else {
                    symbols.add(new Delimiter(c));
                }
            }
        }
        return symbols.size() == 1 ? symbols.get(0) : new CompoundSymbolPattern(symbols);
    }
}
