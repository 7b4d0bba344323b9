/*
 * Checks that SynonymLoader.loadSynonyms returns a map keyed by lower-case English names, each
 * mapped to its Unicode-escaped value.
 */
package org.apache.lucene.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

public class SynonymLoaderTest {

    @Test
    public void mapsLowerCaseEnglishProvinceNamesToThai() throws Exception {
        Map<String, String> synonyms = SynonymLoader.loadSynonyms();
        assertEquals("\u0e02\u0e2d\u0e19\u0e41\u0e01\u0e48\u0e19", synonyms.get("khon kaen"));
        assertEquals("\u0e01\u0e23\u0e38\u0e07\u0e40\u0e17\u0e1e", synonyms.get("bangkok"));
        // Keys are matched exactly, so a capitalised name finds nothing.
        assertNull(synonyms.get("Bangkok"));
        // 76 lines, 7 of them repeats, give 69 keys.
        assertEquals(69, synonyms.size());
    }
}
