package com.alvitra.lib.numalloc;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out increasing numbers, starting at 1.
 */
public class LongNumberAllocatorSimple {
    private final AtomicLong last = new AtomicLong();

    public long getNumber() {
        return last.incrementAndGet();
    }
}
