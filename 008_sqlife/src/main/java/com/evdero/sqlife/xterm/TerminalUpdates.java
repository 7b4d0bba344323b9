package com.evdero.sqlife.xterm;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * A coalescing redraw request. Any thread may request; the FX thread drains, which presents at
 * most one frame for all requests since the last drain. A resize request sticks until drained.
 */
public final class TerminalUpdates {
    private final Consumer<Boolean> present;
    private boolean requested;
    private boolean resize;
    private boolean closed;

    public TerminalUpdates(Consumer<Boolean> present) {
        this.present = Objects.requireNonNull(present);
    }

    public synchronized void request(boolean resize) {
        if (closed) return;
        requested = true;
        this.resize |= resize;
    }

    /** Presents one frame if any was requested; returns whether it did. */
    public boolean drain() {
        boolean withResize;
        synchronized (this) {
            if (closed || !requested) return false;
            withResize = resize;
            requested = false;
            resize = false;
        }
        present.accept(withResize);
        return true;
    }

    public synchronized void close() {
        closed = true;
        requested = false;
    }
}
