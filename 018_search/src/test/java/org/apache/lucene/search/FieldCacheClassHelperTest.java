/*
 * Checks that FieldCacheClassHelper.classForName returns the named class, and that a missing class
 * becomes a NoClassDefFoundError caused by ClassNotFoundException.
 */
package org.apache.lucene.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FieldCacheClassHelperTest {

    @Test
    public void resolvesFieldCacheAndWrapsAMissingClass() {
        assertSame(FieldCache.class, FieldCacheClassHelper.classForName("org.apache.lucene.search.FieldCache"));
        try {
            FieldCacheClassHelper.classForName("org.apache.lucene.search.NoSuchCache");
            // Reached only if no error is thrown.
            fail();
        } catch (NoClassDefFoundError e) {
            assertEquals(ClassNotFoundException.class, e.getCause().getClass());
        }
    }
}
