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

    /**
     * An allocator that goes on from the number this one reached.
     */
    @Override
    public LongNumberAllocatorSimple clone() {
        LongNumberAllocatorSimple copy = new LongNumberAllocatorSimple();
        copy.last.set(last.get());
        return copy;
    }
}
