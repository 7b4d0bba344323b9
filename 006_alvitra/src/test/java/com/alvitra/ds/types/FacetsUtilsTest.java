/*
 * Checks how facets and aspects are written as SQL-style text. It also checks how SQL timestamp
 * text with a missing or short fraction of a second is read, and which column types aspects and
 * facts accept.
 */
package com.alvitra.ds.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.lib.DataspaceDateTime;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class FacetsUtilsTest {
    /** Facets and aspects written as SQL text: strings quoted, timestamps and times in SQL form. */
    @Test
    public void writesFacetsAndAspects() {
        long millis = DataspaceDateTime.getSqlTimestampMilliseconds("2026-12-18 13:05:07.250", null);
        Map<String, Object> facets = new LinkedHashMap<>();
        facets.put("city", "Oslo");
        facets.put("seen", new TimestampData(millis));
        facets.put("at", new TimeData(millis));
        facets.put("count", 3);
        // Facets come out in insertion order, which the LinkedHashMap keeps. Strings are
        // single-quoted and numbers are bare. The 250 ms fraction is dropped from both the
        // timestamp and the time.
        assertEquals("{(city 'Oslo'),(seen 2026-12-18 13:05:07),(at 13:05:07),(count 3)}",
                FacetsUtils.facetsToString(facets));
        // Aspects are listed in brackets, and a null element is written as null without quotes.
        assertEquals("['a',7,null]", FacetsUtils.aspectsToString(Arrays.asList("a", 7, null)));
    }

    /** SQL timestamp text without a second fraction or with a short one is read. */
    @Test
    public void readsTimestampsWithShortFraction() {
        long millis = DataspaceDateTime.getSqlTimestampMilliseconds("2026-12-18 13:05:07.000", "GMT");
        assertEquals(millis, DataspaceDateTime.getSqlTimestampMilliseconds("2026-12-18 13:05:07", "GMT"));
        // A missing fraction counts as zero, and a single digit is tenths, so .5 adds 500 ms.
        assertEquals(millis + 500, DataspaceDateTime.getSqlTimestampMilliseconds("2026-12-18 13:05:07.5", "GMT"));
    }

    /** Aspects and facts take primitive column types only. */
    @Test
    public void refusesNonPrimitiveTypes() {
        // An accepted type simply returns, with no exception.
        FacetsUtils.validateAspectFactType(new Type(12, "VARCHAR"));
        try {
            FacetsUtils.validateAspectFactType(new Type(2003, "ARRAY"));
            fail();
        } catch (DataspaceException expected) {
            // The refusal message quotes the type name and states that only primitive types are
            // supported.
            assertEquals("Type 'ARRAY' is not supported by Aspects/Facts. Only primitive types are supported.",
                    expected.getMessage());
        }
    }
}
