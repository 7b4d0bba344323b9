package com.evdero.sqlife.xterm;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Owns at most one resource, such as a channel, for a tab. Each connection attempt takes a
 * version with begin; only the newest attempt may install its resource, and every resource the
 * lease gives up, refuses or still holds at close is handed to the closer exactly once.
 */
public final class TerminalLease<T> implements AutoCloseable {
    private final Consumer<T> closer;
    private long version;
    private T value;
    private boolean closed;

    public TerminalLease(Consumer<T> closer) {
        this.closer = Objects.requireNonNull(closer);
    }

    /** Starts a new attempt; any earlier attempt is superseded. */
    public synchronized long begin() {
        return ++version;
    }

    /**
     * Installs the value for the given attempt and closes the value it replaces. A closed lease
     * or a superseded attempt refuses and closes the offered value instead.
     */
    public boolean replace(T next, long attempt) {
        T old;
        synchronized (this) {
            if (closed || attempt != version) {
                old = next;
                next = null;
            } else {
                old = value;
                value = next;
            }
        }
        if (old != null && old != next) closer.accept(old);
        return next != null;
    }

    /** True while the lease is open and holds exactly this value. */
    public synchronized boolean current(T candidate) {
        return !closed && candidate != null && value == candidate;
    }

    public synchronized boolean closed() {
        return closed;
    }

    @Override
    public void close() {
        T old;
        synchronized (this) {
            if (closed) return;
            closed = true;
            version++;
            old = value;
            value = null;
        }
        if (old != null) closer.accept(old);
    }
}
