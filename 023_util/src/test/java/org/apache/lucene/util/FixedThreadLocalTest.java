/*
 * Checks that FixedThreadLocal keeps one value per thread and calls initialValue lazily. The
 * counter records one call for main's first get, one for the other thread and one more after null
 * is stored.
 */
package org.apache.lucene.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class FixedThreadLocalTest {

    @Test
    public void eachThreadSeesItsOwnValue() throws Exception {
        AtomicInteger created = new AtomicInteger();
        FixedThreadLocal local = new FixedThreadLocal() {
            @Override
            protected Object initialValue() {
                return "initial " + created.incrementAndGet();
            }
        };
        assertEquals("initial 1", local.get());
        local.set("main");
        AtomicReference<Object> seen = new AtomicReference<>();
        // The other thread never calls set, so it gets its own fresh initial value, while main's
        // "main" is left unchanged.
        Thread other = new Thread(() -> seen.set(local.get()));
        other.start();
        other.join();
        assertEquals("initial 2", seen.get());
        assertEquals("main", local.get());
        // A stored null counts as absent, so the next get asks initialValue again.
        local.set(null);
        assertEquals("initial 3", local.get());
    }
}
