/*
 * Builds a lookup table from a fixed list of comma-separated pairs, keyed by the lower-cased
 * right-hand part and holding the left-hand part as the value. The single static method does
 * everything in one pass: split each entry, trim both halves, store them, and return the map. No
 * fields are kept, so nothing is shared between calls and no call order is required.
 */
package org.apache.lucene.demo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only a static factory, so callers use SynonymLoader.loadSynonyms() directly and never need
 * an instance.
 */
public class SynonymLoader {

    // Maps lower-case English province names to their Thai names
    public static Map<String, String> loadSynonyms() throws IOException {
        // A new HashMap is made on every call, so each caller owns a separate mutable map, and
        // changes to it never reach other callers. Its iteration order does not follow the order
        // of the list below.
        Map<String, String> synonymMap = new HashMap<>();

        // List.of gives a fixed list that rejects null elements. Each entry must have exactly one
        // comma to be used, with the value before it and the English name after it.
        List<String> lines = List.of(
            "\u0e01\u0e23\u0e38\u0e07\u0e40\u0e17\u0e1e, Bangkok",
            "\u0e01\u0e23\u0e30\u0e1a\u0e35\u0e48, Krabi",
            "\u0e01\u0e32\u0e0d\u0e08\u0e19\u0e1a\u0e38\u0e23\u0e35, Kanchanaburi",
            "\u0e01\u0e32\u0e2c\u0e2a\u0e34\u0e19\u0e18\u0e38\u0e4c, Kalasin",
            "\u0e02\u0e2d\u0e19\u0e41\u0e01\u0e48\u0e19, Khon Kaen",
            "\u0e08\u0e31\u0e19\u0e17\u0e1a\u0e38\u0e23\u0e35, Chanthaburi",
            "\u0e09\u0e30\u0e40\u0e0a\u0e34\u0e07\u0e40\u0e17\u0e23\u0e32, Chachoengsao",
            "\u0e0a\u0e25\u0e1a\u0e38\u0e23\u0e35, Chonburi",
            "\u0e0a\u0e31\u0e22\u0e19\u0e32\u0e17, Chai Nat",
            "\u0e0a\u0e31\u0e22\u0e20\u0e39\u0e21\u0e34, Chaiyaphum",
            "\u0e40\u0e0a\u0e35\u0e22\u0e07\u0e23\u0e32\u0e22, Chiang Rai",
            "\u0e40\u0e0a\u0e35\u0e22\u0e07\u0e43\u0e2b\u0e21\u0e48, Chiang Mai",
            "\u0e15\u0e23\u0e31\u0e07, Trang",
            "\u0e15\u0e32\u0e01, Tak",
            "\u0e19\u0e04\u0e23\u0e19\u0e32\u0e22\u0e01, Nakhon Nayok",
            "\u0e19\u0e04\u0e23\u0e1b\u0e10\u0e21, Nakhon Pathom",
            "\u0e19\u0e04\u0e23\u0e1e\u0e19\u0e21, Nakhon Phanom",
            "\u0e19\u0e04\u0e23\u0e23\u0e32\u0e0a\u0e2a\u0e35\u0e21\u0e32, Nakhon Ratchasima",
            "\u0e19\u0e04\u0e23\u0e28\u0e23\u0e35\u0e18\u0e23\u0e23\u0e21\u0e23\u0e32\u0e0a, Nakhon Si Thammarat",
            "\u0e19\u0e23\u0e32\u0e18\u0e34\u0e27\u0e32\u0e2a, Narathiwat",
            "\u0e19\u0e48\u0e32\u0e19, Nan",
            "\u0e1a\u0e36\u0e07\u0e01\u0e32\u0e2c, Bueng Kan",
            "\u0e1a\u0e38\u0e23\u0e35\u0e23\u0e31\u0e21\u0e22\u0e4c, Buriram",
            "\u0e1b\u0e17\u0e38\u0e21\u0e18\u0e32\u0e19\u0e35, Pathum Thani",
            "\u0e1b\u0e23\u0e30\u0e08\u0e27\u0e1a\u0e04\u0e35\u0e23\u0e35\u0e02\u0e31\u0e19\u0e18\u0e4c, Prachuap Khiri Khan",
            "\u0e1b\u0e23\u0e32\u0e08\u0e35\u0e19\u0e1a\u0e38\u0e23\u0e35, Prachinburi",
            "\u0e1e\u0e30\u0e40\u0e22\u0e32, Phayao",
            "\u0e1e\u0e34\u0e08\u0e34\u0e15\u0e23, Phichit",
            "\u0e1e\u0e34\u0e29\u0e13\u0e38\u0e42\u0e25\u0e01, Phitsanulok",
            "\u0e40\u0e1e\u0e0a\u0e23\u0e1a\u0e38\u0e23\u0e35, Phetchaburi",
            "\u0e40\u0e1e\u0e0a\u0e23\u0e1a\u0e39\u0e23\u0e13\u0e4c, Phetchabun",
            "\u0e41\u0e1e\u0e23\u0e48, Phrae",
            "\u0e20\u0e39\u0e40\u0e01\u0e47\u0e15, Phuket",
            "\u0e21\u0e2b\u0e32\u0e2a\u0e32\u0e23\u0e04\u0e32\u0e21, Maha Sarakham",
            "\u0e21\u0e38\u0e01\u0e14\u0e32\u0e2b\u0e32\u0e23, Mukdahan",
            "\u0e41\u0e21\u0e48\u0e2e\u0e48\u0e2d\u0e07\u0e2a\u0e2d\u0e19, Mae Hong Son",
            "\u0e22\u0e42\u0e2a\u0e18\u0e23, Yasothon",
            "\u0e23\u0e49\u0e2d\u0e22\u0e40\u0e2d\u0e47\u0e14, Roi Et",
            "\u0e23\u0e30\u0e19\u0e2d\u0e07, Ranong",
            "\u0e23\u0e30\u0e22\u0e2d\u0e07, Rayong",
            "\u0e23\u0e32\u0e0a\u0e1a\u0e38\u0e23\u0e35, Ratchaburi",
            "\u0e25\u0e1e\u0e1a\u0e38\u0e23\u0e35, Lopburi",
            "\u0e25\u0e33\u0e1b\u0e32\u0e07, Lampang",
            "\u0e25\u0e33\u0e1e\u0e39\u0e19, Lamphun",
            "\u0e40\u0e25\u0e22, Loei",
            "\u0e28\u0e23\u0e35\u0e2a\u0e30\u0e40\u0e01\u0e29, Sisaket",
            "\u0e2a\u0e01\u0e25\u0e19\u0e04\u0e23, Sakon Nakhon",
            "\u0e2a\u0e07\u0e02\u0e25\u0e32, Songkhla",
            "\u0e2a\u0e15\u0e39\u0e25, Satun",
            "\u0e2a\u0e21\u0e38\u0e17\u0e23\u0e1b\u0e23\u0e32\u0e01\u0e32\u0e23, Samut Prakan",
            "\u0e2a\u0e21\u0e38\u0e17\u0e23\u0e2a\u0e07\u0e04\u0e23\u0e32\u0e21, Samut Songkhram",
            "\u0e2a\u0e21\u0e38\u0e17\u0e23\u0e2a\u0e32\u0e04\u0e23, Samut Sakhon",
            "\u0e2a\u0e23\u0e30\u0e41\u0e01\u0e49\u0e27, Sa Kaeo",
            "\u0e2a\u0e23\u0e30\u0e1a\u0e38\u0e23\u0e35, Saraburi",
            "\u0e2a\u0e34\u0e07\u0e2b\u0e4c\u0e1a\u0e38\u0e23\u0e35, Singburi",
            "\u0e2a\u0e38\u0e42\u0e02\u0e17\u0e31\u0e22, Sukhothai",
            "\u0e2a\u0e38\u0e1e\u0e23\u0e23\u0e13\u0e1a\u0e38\u0e23\u0e35, Suphanburi",
            "\u0e2a\u0e38\u0e23\u0e32\u0e29\u0e0e\u0e23\u0e4c\u0e18\u0e32\u0e19\u0e35, Surat Thani",
            "\u0e2a\u0e38\u0e23\u0e34\u0e19\u0e17\u0e23\u0e4c, Surin",
            "\u0e2b\u0e19\u0e2d\u0e07\u0e04\u0e32\u0e22, Nong Khai",
            "\u0e2b\u0e19\u0e2d\u0e07\u0e1a\u0e31\u0e27\u0e25\u0e33\u0e20\u0e39, Nong Bua Lamphu",
            "\u0e2d\u0e48\u0e32\u0e07\u0e17\u0e2d\u0e07, Ang Thong",
            "\u0e2d\u0e33\u0e19\u0e32\u0e08\u0e40\u0e08\u0e23\u0e34\u0e0d, Amnat Charoen",
            "\u0e2d\u0e38\u0e14\u0e23\u0e18\u0e32\u0e19\u0e35, Udon Thani",
            "\u0e2d\u0e38\u0e15\u0e23\u0e14\u0e34\u0e15\u0e16\u0e4c, Uttaradit",
            "\u0e2d\u0e38\u0e17\u0e31\u0e22\u0e18\u0e32\u0e19\u0e35, Uthai Thani",
            "\u0e2d\u0e38\u0e1a\u0e25\u0e23\u0e32\u0e0a\u0e18\u0e32\u0e19\u0e35, Ubon Ratchathani",
            "\u0e41\u0e21\u0e48\u0e2e\u0e48\u0e2d\u0e07\u0e2a\u0e2d\u0e19, Mae Hong Son",
            "\u0e2a\u0e15\u0e39\u0e25, Satun",
            "\u0e2a\u0e23\u0e30\u0e41\u0e01\u0e49\u0e27, Sa Kaeo",
            "\u0e0a\u0e25\u0e1a\u0e38\u0e23\u0e35, Chonburi",
            "\u0e20\u0e39\u0e40\u0e01\u0e47\u0e15, Phuket",
            "\u0e1b\u0e31\u0e15\u0e15\u0e32\u0e19\u0e35, Pattani",
            "\u0e1e\u0e31\u0e17\u0e25\u0e38\u0e07, Phatthalung",
            "\u0e25\u0e33\u0e1e\u0e39\u0e19, Lamphun",
            "\u0e19\u0e04\u0e23\u0e1e\u0e19\u0e21, Nakhon Phanom"
        );
        

        // Entries are processed in list order, which matters when a name repeats. Put replaces the
        // earlier value, so the later line wins and the map keeps one entry per distinct
        // lower-cased name.
        for (String line : lines) {
            // The regex consumes the comma and any whitespace after it. For example, "..., Chiang
            // Mai" gives a second part of "Chiang Mai", and the space inside the name survives
            // because only the separator is matched.
            String[] parts = line.split(",\\s*");
            // Entries that would give a different count are silently skipped. No comma gives one
            // part. Two commas give three. A trailing comma with nothing after it also gives one
            // part, because split drops trailing empty strings.
            if (parts.length == 2) {
                // Trimming removes any spaces sitting just before the comma, which the regex
                // leaves attached to the first part.
                String thai = parts[0].trim();
                // The regex already removed leading spaces here, so trim only strips trailing
                // whitespace at the end of the entry.
                String english = parts[1].trim();
                // Keys are lower-cased with the default locale but values are stored as written. A
                // caller must lower-case its query the same way, so "Nakhon Phanom" is found only
                // as "nakhon phanom".
                synonymMap.put(english.toLowerCase(), thai);
            }
        }

        // Never null. The map is empty only if no entry split into exactly two parts.
        return synonymMap;
    }
}
