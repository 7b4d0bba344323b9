/*
 * Looks up help entries by exact name in the registry's entry array. It checks the description,
 * syntax, dataspace scope and tags of one entry, plus pieces of two longer descriptions.
 */
package com.alvitra.ds.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvitra.cli.ds.DataspaceType;
import java.util.Arrays;
import org.junit.Test;

public class HelpRegistryTest {

    private static HelpRegistry.HelpEntry lookup(String name) {
        // get() throws NoSuchElementException when no entry carries the name, which fails the
        // test.
        return Arrays.stream(HelpRegistry.entries).filter(entry -> entry.getName().equals(name)).findFirst().get();
    }

    @Test
    public void helpLookup() {
        HelpRegistry.HelpEntry entry = lookup("drop queue");
        assertEquals("Drops specified queue.", entry.getDesc());
        assertEquals("drop queue <Queue Name> [ cascade | restrict ] [ if exists ]", entry.getSyntax());
        assertEquals(Arrays.asList(DataspaceType.QSPACE), entry.getScope());
        // The tags are the separate words of the command name.
        assertEquals("[drop, queue]", entry.getTags().toString());
        assertTrue(lookup("create process queue").getDesc().contains("parallel degree = 1\n"));
        // The table description ends with the shared file LOB type text.
        assertTrue(lookup("create table").getDesc().endsWith(HelpRegistry.FLOB_TYPE_DOC));
    }
}
