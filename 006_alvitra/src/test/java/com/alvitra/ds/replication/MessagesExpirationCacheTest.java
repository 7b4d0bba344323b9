/*
 * Checks the cache that holds back repeated messages. The first copy passes with empty repeat
 * information. Later copies give null until the 200 ms expiry has passed. The next copy then
 * passes with a repeat count.
 */
package com.alvitra.ds.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessagesExpirationCacheTest {
    /**
     * An anonymous Message; the same instance is added every time.
     */
    private static final MessagesExpirationCache.Message ERROR = new MessagesExpirationCache.Message() {
    };

    /** A repeated message is held back until it expires, then comes again with its repeat count. */
    @Test
    public void repeatedMessageHeldUntilExpired() throws InterruptedException {
        MessagesExpirationCache cache = new MessagesExpirationCache(200, 10000);
        assertEquals("", cache.addMessage(ERROR).getRepeatedInfo());
        assertNull(cache.addMessage(ERROR));
        assertNull(cache.addMessage(ERROR));
        Thread.sleep(300);
        MessagesExpirationCache.MessageInfo info = cache.addMessage(ERROR);
        assertNotNull(info);
        assertTrue(info.getRepeatedInfo().startsWith("Repeated 3 times in last "));
        // Right after a copy has passed, a fresh repeat is held back again.
        assertNull(cache.addMessage(ERROR));
    }
}
