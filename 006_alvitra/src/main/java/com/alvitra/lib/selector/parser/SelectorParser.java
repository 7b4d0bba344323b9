/*
 * Turns a selector string into a tree of SelectorExpression lambdas by recursive descent, which
 * are then evaluated against a map of named values. The tokenizer next() reads one token ahead
 * into token, tokenStart and tokenIsString, and each grammar method consumes the tokens it
 * recognises before returning. Precedence runs from or (lowest) through and, not, comparison,
 * additive and multiplicative, then unary, down to primary. Evaluation uses three-valued logic
 * with null as unknown. Numbers are compared and computed as BigDecimal, and an operand of the
 * wrong type gives null instead of an exception.
 */
package com.alvitra.lib.selector.parser;

import com.alvitra.lib.selector.SelectorExpression;
import com.alvitra.lib.selector.SelectorFormatException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Parses a selector condition: identifiers, string ('it''s'), numeric and boolean literals,
 * NULL, comparisons (= <> < > <= >=), + - * /, AND, OR, NOT, [NOT] BETWEEN, [NOT] IN,
 * [NOT] LIKE with % and _, IS [NOT] NULL and parentheses. Anything else is refused with
 * SelectorFormatException.
 */
public final class SelectorParser {
    /**
     * The whole selector, used by the tokenizer and quoted in error messages.
     */
    private final String text;
    /**
     * Index of the next character the tokenizer will read, just past the current token.
     */
    private int pos;
    /**
     * The look-ahead token, or null at the end of the text; for a string literal it holds the
     * unquoted value with doubled quotes collapsed.
     */
    private String token;
    /**
     * Offset where the current token starts, reported as the error position.
     */
    private int tokenStart;
    /**
     * Tells a quoted literal from a keyword or symbol with the same text, so 'AND' in quotes is
     * never taken as the operator.
     */
    private boolean tokenIsString;

    private SelectorParser(String text) {
        this.text = text;
    }

    /**
     * Null or blank input fails at position 0. Otherwise the first token is primed, a full OR
     * expression is parsed and no token may be left over, so "a = 1 b" fails at b.
     */
    public static SelectorExpression parse(String selector) throws SelectorFormatException {
        if (selector == null || selector.trim().isEmpty()) {
            throw new SelectorFormatException("Empty selector", 0);
        }
        SelectorParser parser = new SelectorParser(selector);
        parser.next();
        SelectorExpression expression = parser.or();
        if (parser.token != null) {
            throw parser.error("Unexpected '" + parser.token + "'");
        }
        return expression;
    }

    //----------------------------------
    // Grammar.
    //----------------------------------

    private SelectorExpression or() throws SelectorFormatException {
        SelectorExpression left = and();
        while (isWord("OR")) {
            next();
            // The operands are copied into locals because the lambda cannot capture the reassigned
            // left. The chain is left-associative, so a OR b OR c is (a OR b) OR c, and both sides
            // are evaluated before logic combines them.
            SelectorExpression l = left, r = and();
            left = v -> logic(l.evaluate(v), r.evaluate(v), false);
        }
        return left;
    }

    private SelectorExpression and() throws SelectorFormatException {
        SelectorExpression left = not();
        while (isWord("AND")) {
            next();
            SelectorExpression l = left, r = not();
            left = v -> logic(l.evaluate(v), r.evaluate(v), true);
        }
        return left;
    }

    private SelectorExpression not() throws SelectorFormatException {
        if (isWord("NOT")) {
            next();
            // Recursing accepts NOT NOT x; a non-Boolean operand, including null, gives null
            // (unknown).
            SelectorExpression e = not();
            return v -> {
                Object value = e.evaluate(v);
                return value instanceof Boolean ? !(Boolean) value : null;
            };
        }
        return comparison();
    }

    private SelectorExpression comparison() throws SelectorFormatException {
        SelectorExpression left = additive();
        // A quoted token cannot be an operator, so the bare operand is returned and the caller
        // deals with what follows.
        if (token == null || tokenIsString) {
            return left;
        }
        String op = token;
        if (op.equals("=") || op.equals("<>") || op.equals("<") || op.equals(">") || op.equals("<=")
                || op.equals(">=")) {
            next();
            SelectorExpression right = additive();
            return v -> compare(op, left.evaluate(v), right.evaluate(v));
        }
        if (isWord("IS")) {
            next();
            boolean negate = skipNot();
            expectWord("NULL");
            // IS NULL is two-valued and never gives null; with x missing, x IS NOT NULL is false.
            return v -> (left.evaluate(v) == null) != negate;
        }
        // A NOT here must be followed by BETWEEN, IN or LIKE; if none follows, the NOT already
        // consumed is an error further down.
        boolean negate = skipNot();
        if (isWord("BETWEEN")) {
            next();
            SelectorExpression low = additive();
            expectWord("AND");
            SelectorExpression high = additive();
            // BETWEEN is left >= low AND left <= high under the same unknown rules, inverted for
            // NOT. For example, 5 BETWEEN 1 AND 10 gives true AND true, so true, while a missing
            // left gives null, which stays null when negated. The left operand is evaluated twice.
            return v -> negate(logic(compare(">=", left.evaluate(v), low.evaluate(v)),
                    compare("<=", left.evaluate(v), high.evaluate(v)), true), negate);
        }
        if (isWord("IN")) {
            next();
            expect("(");
            List<Object> items = new ArrayList<>();
            do {
                // Only quoted literals may appear in the list; numbers and identifiers are refused
                // at parse time.
                if (!tokenIsString) {
                    throw error("String literal expected in IN list");
                }
                items.add(token);
                next();
            } while (accept(","));
            expect(")");
            return v -> {
                Object value = left.evaluate(v);
                // The value's string form is looked up, so a value 1 matches the item '1'. A null
                // value is unknown, and NOT IN flips only a known result.
                return value == null ? null : negate != items.contains(value.toString());
            };
        }
        if (isWord("LIKE")) {
            next();
            if (!tokenIsString) {
                throw error("String literal expected after LIKE");
            }
            // The pattern is compiled once at parse time and reused by every evaluation.
            Pattern pattern = likePattern(token);
            next();
            return v -> {
                Object value = left.evaluate(v);
                return value == null ? null : negate != pattern.matcher(value.toString()).matches();
            };
        }
        if (negate) {
            throw error("BETWEEN, IN or LIKE expected after NOT");
        }
        return left;
    }

    private SelectorExpression additive() throws SelectorFormatException {
        SelectorExpression left = multiplicative();
        // Checking tokenIsString keeps a quoted '+' from being taken as the operator. Operators
        // chain left to right, so 10 - 3 - 2 is (10 - 3) - 2 = 5.
        while (!tokenIsString && ("+".equals(token) || "-".equals(token))) {
            String op = token;
            next();
            SelectorExpression l = left, r = multiplicative();
            left = v -> arithmetic(op, l.evaluate(v), r.evaluate(v));
        }
        return left;
    }

    private SelectorExpression multiplicative() throws SelectorFormatException {
        SelectorExpression left = unary();
        // Because additive takes its operands from this method, * and / bind tighter, so 2 + 3 * 4
        // gives 14.
        while (!tokenIsString && ("*".equals(token) || "/".equals(token))) {
            String op = token;
            next();
            SelectorExpression l = left, r = unary();
            left = v -> arithmetic(op, l.evaluate(v), r.evaluate(v));
        }
        return left;
    }

    private SelectorExpression unary() throws SelectorFormatException {
        if (!tokenIsString && "-".equals(token)) {
            next();
            SelectorExpression e = unary();
            // Negation is computed as 0 - e, so a non-number operand gives null like any other
            // arithmetic.
            return v -> arithmetic("-", BigDecimal.ZERO, e.evaluate(v));
        }
        if (!tokenIsString && "+".equals(token)) {
            next();
            // Unary plus is dropped, and the operand is returned unchanged even when it is not a
            // number.
            return unary();
        }
        return primary();
    }

    private SelectorExpression primary() throws SelectorFormatException {
        // Reaching the end where an operand is required, as in "a =", fails here.
        if (token == null) {
            throw error("Unexpected end of selector");
        }
        if (tokenIsString) {
            String value = token;
            next();
            return v -> value;
        }
        if (accept("(")) {
            // Inside parentheses parsing starts again at the lowest precedence.
            SelectorExpression e = or();
            expect(")");
            return e;
        }
        String word = token;
        char c = word.charAt(0);
        // A token starting with a digit or '.' must parse as a BigDecimal, which accepts forms
        // like 1.5 and 2E3; other text the tokenizer gathered, such as 12abc, is refused.
        if (Character.isDigit(c) || c == '.') {
            BigDecimal number;
            try {
                number = new BigDecimal(word);
            }
            catch (NumberFormatException ex) {
                throw error("Bad number '" + word + "'");
            }
            next();
            return v -> number;
        }
        if (Character.isJavaIdentifierStart(c)) {
            // Keywords are matched in Locale.ROOT, so the default locale cannot change them.
            String upper = word.toUpperCase(Locale.ROOT);
            if (upper.equals("TRUE") || upper.equals("FALSE")) {
                next();
                Boolean value = upper.equals("TRUE");
                return v -> value;
            }
            if (upper.equals("NULL")) {
                next();
                return v -> null;
            }
            // Operator words cannot be names. Any other word, including a dotted one such as a.b,
            // is looked up whole in the map at evaluation time, and a missing name gives null.
            if (isReserved(upper)) {
                throw error("Unexpected '" + word + "'");
            }
            next();
            return v -> normalize(v.get(word));
        }
        throw error("Unexpected '" + word + "'");
    }

    //----------------------------------
    // Evaluation.
    //----------------------------------

    private static Object normalize(Object value) {
        // Each Number is rebuilt from its string form, so an Integer 5 and a Double 5.0 both equal
        // the literal 5.
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        // Enums and characters become their string form so they can equal string literals.
        if (value instanceof Enum || value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static Object logic(Object left, Object right, boolean and) {
        // Any non-Boolean operand counts as unknown.
        Boolean l = left instanceof Boolean ? (Boolean) left : null;
        Boolean r = right instanceof Boolean ? (Boolean) right : null;
        if (and) {
            // AND is false if either side is false, even when the other is unknown; otherwise it
            // is unknown if either side is unknown. So false AND null gives false, and true AND
            // null gives null.
            if (Boolean.FALSE.equals(l) || Boolean.FALSE.equals(r)) {
                return false;
            }
            return l == null || r == null ? null : true;
        }
        // OR mirrors AND: true on either side wins, so true OR null is true and false OR null is
        // null.
        if (Boolean.TRUE.equals(l) || Boolean.TRUE.equals(r)) {
            return true;
        }
        return l == null || r == null ? null : false;
    }

    private static Object negate(Object value, boolean negate) {
        // The value always comes from logic, so it is a Boolean or null; null stays null and a
        // Boolean is inverted only when negate is set.
        return value == null || !negate ? value : !(Boolean) value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object compare(String op, Object left, Object right) {
        // A null operand makes any comparison unknown, even NULL = NULL; IS NULL is the test for
        // it.
        if (left == null || right == null) {
            return null;
        }
        if (op.equals("=") || op.equals("<>")) {
            // Numbers are equal by compareTo, so 2.0 = 2 is true even though their scales differ.
            // Other types use equals, so a string never equals a number.
            boolean equal = left instanceof BigDecimal && right instanceof BigDecimal ?
                    ((BigDecimal) left).compareTo((BigDecimal) right) == 0 : Objects.equals(left, right);
            return op.equals("=") == equal;
        }
        // Ordering needs both operands of exactly the same class, so 'a' < 1 gives null rather
        // than an error.
        if (!(left instanceof Comparable) || left.getClass() != right.getClass()) {
            return null;
        }
        int c = ((Comparable) left).compareTo(right);
        switch (op) {
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            default: return c >= 0;
        }
    }

    private static Object arithmetic(String op, Object left, Object right) {
        // Only BigDecimal operands are computed; a string, Boolean or null operand gives null.
        if (!(left instanceof BigDecimal) || !(right instanceof BigDecimal)) {
            return null;
        }
        BigDecimal l = (BigDecimal) left, r = (BigDecimal) right;
        switch (op) {
            case "+": return l.add(r);
            case "-": return l.subtract(r);
            case "*": return l.multiply(r);
            // Division by zero gives null instead of throwing, and quotients are rounded to 16
            // digits, so 1 / 3 gives 0.3333333333333333.
            default: return r.signum() == 0 ? null : l.divide(r, java.math.MathContext.DECIMAL64);
        }
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        // Each character other than % and _ is quoted alone, so regex characters match literally;
        // 'a_c%' matches abc and axcdef but not ac.
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        // DOTALL lets % and _ match line breaks, and the evaluation uses matches(), so the whole
        // value must fit the pattern.
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    //----------------------------------
    // Tokens.
    //----------------------------------

    private static boolean isReserved(String upper) {
        // These words link operands, so primary refuses them as names; TRUE, FALSE and NULL are
        // handled there before this check.
        switch (upper) {
            case "AND": case "OR": case "NOT": case "BETWEEN": case "IN": case "LIKE": case "IS":
                return true;
            default:
                return false;
        }
    }

    private boolean isWord(String word) {
        // Keywords match in any case but never as a quoted string.
        return token != null && !tokenIsString && token.equalsIgnoreCase(word);
    }

    private boolean skipNot() throws SelectorFormatException {
        if (isWord("NOT")) {
            next();
            return true;
        }
        return false;
    }

    private void expectWord(String word) throws SelectorFormatException {
        if (!isWord(word)) {
            throw error(word + " expected");
        }
        next();
    }

    /**
     * A symbol must match exactly, and a quoted token never counts, so '(' in quotes opens
     * nothing.
     */
    private boolean accept(String symbol) throws SelectorFormatException {
        if (token != null && !tokenIsString && token.equals(symbol)) {
            next();
            return true;
        }
        return false;
    }

    private void expect(String symbol) throws SelectorFormatException {
        if (!accept(symbol)) {
            throw error("'" + symbol + "' expected");
        }
    }

    private SelectorFormatException error(String message) {
        // The position is the start of the current token, where parsing stopped.
        return new SelectorFormatException(message + " in selector \"" + text + "\"", tokenStart);
    }

    /**
     * Skips whitespace and reads one token: a quoted string, a word (dots allowed inside), a
     * number, a two-character operator or a one-character symbol. At the end of the text, token
     * becomes null.
     */
    private void next() throws SelectorFormatException {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        tokenStart = pos;
        tokenIsString = false;
        if (pos >= text.length()) {
            token = null;
            return;
        }
        char c = text.charAt(pos);
        if (c == '\'') {
            StringBuilder value = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    // A literal with no closing quote is reported at its opening quote.
                    throw new SelectorFormatException("Unterminated string in selector \"" + text + "\"",
                            tokenStart);
                }
                char s = text.charAt(pos++);
                if (s == '\'') {
                    // A doubled quote stands for one quote, so 'it''s' yields it's; a single quote
                    // ends the literal.
                    if (pos < text.length() && text.charAt(pos) == '\'') {
                        pos++;
                    }
                    else {
                        break;
                    }
                }
                value.append(s);
            }
            token = value.toString();
            tokenIsString = true;
        }
        else if (Character.isJavaIdentifierStart(c)) {
            // Dots are kept inside words, so a.b is one name.
            while (pos < text.length() && (Character.isJavaIdentifierPart(text.charAt(pos))
                    || text.charAt(pos) == '.')) {
                pos++;
            }
            token = text.substring(tokenStart, pos);
        }
        else if (Character.isDigit(c) || c == '.') {
            // Letters, digits and dots are gathered, and a sign only right after e or E, so 1.5e-3
            // is one token while 1-2 splits into 1, - and 2.
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos))
                    || text.charAt(pos) == '.'
                    || ((text.charAt(pos) == '+' || text.charAt(pos) == '-')
                    && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E')))) {
                pos++;
            }
            token = text.substring(tokenStart, pos);
        }
        else if ((c == '<' || c == '>') && pos + 1 < text.length()
                && (text.charAt(pos + 1) == '=' || (c == '<' && text.charAt(pos + 1) == '>'))) {
            // Two-character operators are tried first, so <= is not split into < and =.
            token = text.substring(pos, pos + 2);
            pos += 2;
        }
        else if ("=<>+-*/(),".indexOf(c) >= 0) {
            token = String.valueOf(c);
            pos++;
        }
        else {
            // Any other character, such as '!', is refused at its own position.
            throw new SelectorFormatException("Unexpected character '" + c + "' in selector \"" + text
                    + "\"", pos);
        }
    }
}
