/*
 * Parses selector expressions and evaluates them against a map of facet values. The checks cover
 * comparisons, arithmetic, BETWEEN, LIKE, IN, IS NULL, NOT and three-valued logic for names absent
 * from the map. They also check that malformed text is refused with a SelectorFormatException
 * carrying a message and a position.
 */
package com.alvitra.lib.selector;

import com.alvitra.lib.selector.parser.SelectorParser;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SelectorParserTest {

    private static Map<String, Object> facets() {
        // A new map is built at each call, so no check can affect another through shared values.
        Map<String, Object> values = new HashMap<>();
        values.put("state", "COMPLETED");
        values.put("rows", 12);
        values.put("region", "eu-west");
        return values;
    }

    @Test
    public void conditionIsEvaluatedAgainstValues() throws Exception {
        // 12 * 2 = 24 exceeds 20, and state matches.
        assertTrue(SelectorParser.parse("state = 'COMPLETED' AND rows * 2 > 20").matches(facets()));
        // BETWEEN includes its bounds, so 12 counts as inside 10 to 12. The percent sign matches
        // any text after eu-.
        assertTrue(SelectorParser.parse("rows BETWEEN 10 AND 12 AND region LIKE 'eu-%'").matches(facets()));
        // The OR holds because the IN list contains COMPLETED, even though missing = 1 is unknown.
        assertTrue(SelectorParser.parse("state IN ('FAILED', 'COMPLETED') OR missing = 1").matches(facets()));
        // 12 >= 12 is true, so its negation does not match.
        assertFalse(SelectorParser.parse("NOT (rows >= 12)").matches(facets()));
        // A missing name is null: the comparison is unknown, so neither it nor its negation matches.
        assertFalse(SelectorParser.parse("missing = 1").matches(facets()));
        assertFalse(SelectorParser.parse("NOT missing = 1").matches(facets()));
        assertTrue(SelectorParser.parse("missing IS NULL").matches(facets()));
    }

    @Test
    public void exponentNumberAndNotOfNonBoolean() throws Exception {
        // 1.5E+1 - 4e0 is 15 - 4 = 11, and 12 > 11. Exponents are accepted in either case and with
        // or without a sign.
        assertTrue(SelectorParser.parse("rows > 1.5E+1 - 4e0").matches(facets()));
        // NOT applied to a number, not a boolean, does not match.
        assertFalse(SelectorParser.parse("NOT rows").matches(facets()));
    }

    @Test
    public void badExpressionIsRefused() {
        // Each text breaks a different rule: a missing operand, an unclosed string, a doubled
        // operator, an unclosed parenthesis, an unknown character, a stray NOT, a trailing token
        // and empty input.
        for (String bad : new String[] {"state = ", "state = 'open", "rows > > 2", "(rows > 2", "rows # 2",
                "state NOT 'x'", "rows > 2 extra", ""}) {
            try {
                SelectorParser.parse(bad);
                fail("accepted: " + bad);
            }
            catch (SelectorFormatException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().length() > 0);
            }
        }
        try {
            SelectorParser.parse("rows > > 2");
        }
        catch (SelectorFormatException expected) {
            // The position is the zero-based index of the second >, as r, o, w, s, a space and >
            // fill indexes 0 to 5 and a space fills 6.
            assertEquals(7, expected.getPosition());
        }
    }
}
