package com.evdero.sqlife.xterm;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Coalesces PTY size changes. Requests only record the newest size; one task at a time is handed
 * to the executor, and it applies the newest size if that differs from the last one applied.
 */
public final class TerminalResize implements AutoCloseable {
    public record Size(int columns, int rows, int width, int height) {
    }

    private final Predicate<Runnable> executor;
    private final Consumer<Size> apply;
    private Size pending;
    private Size applied;
    private boolean scheduled;
    private boolean closed;

    public TerminalResize(Predicate<Runnable> executor, Consumer<Size> apply) {
        this.executor = Objects.requireNonNull(executor);
        this.apply = Objects.requireNonNull(apply);
    }

    public void request(Size size) {
        synchronized (this) {
            if (closed) return;
            pending = size;
            if (scheduled) return;
            scheduled = true;
        }
        // A refused task leaves nothing scheduled, so a later request may try again.
        if (!executor.test(this::run)) {
            synchronized (this) {
                scheduled = false;
            }
        }
    }

    private void run() {
        Size size;
        synchronized (this) {
            scheduled = false;
            size = pending;
            pending = null;
            if (closed || size == null || size.equals(applied)) return;
            applied = size;
        }
        apply.accept(size);
    }

    @Override
    public synchronized void close() {
        closed = true;
        pending = null;
    }
}
