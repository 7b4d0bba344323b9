/*
 * Counters are updated under the instance lock from any thread, while the sink is called outside
 * that lock, so a slow sink never holds up counting.
 */
package com.evdero.sqlife.xterm;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Counts terminal traffic and work. Every failure, and every 1000th rendered frame, sends a
 * one-line summary to the sink.
 */
public final class TerminalDiagnostics {
    private final Consumer<String> sink;
    private long receivedChars;
    private long chunks;
    private long frames;
    private long resizes;
    private long failures;

    public TerminalDiagnostics(Consumer<String> sink) {
        this.sink = Objects.requireNonNull(sink);
    }

    public synchronized void received(int characters) {
        chunks++;
        receivedChars += characters;
    }

    public void rendered() {
        boolean report;
        synchronized (this) {
            // Reports on frames 1000, 2000, 3000 and so on; the count and check happen under the
            // lock, so exactly one caller sees each multiple.
            report = ++frames % 1000 == 0;
        }
        if (report) sink.accept(summary());
    }

    public synchronized void resized() {
        resizes++;
    }

    public void failed() {
        synchronized (this) {
            failures++;
        }
        sink.accept("terminal failure; " + summary());
    }

    /**
     * Takes the lock itself, so the five counts in one line come from one moment.
     */
    private synchronized String summary() {
        return "received " + receivedChars + " chars in " + chunks + " chunks, " + frames + " frames, "
                + resizes + " resizes, " + failures + " failures";
    }
}
