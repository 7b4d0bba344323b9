/*
 * Runs a task on a given executor and exposes it as a future whose cancellation reaches the worker
 * thread.
 */
package com.evdero.common.io;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * A future whose cancel interrupts the thread running its task, so a blocking connect can be
 * broken off.
 */
public class BreakableFuture<T> extends CompletableFuture<T> {
    private volatile Thread runner;

    public static BreakableFuture<Void> runInterruptibleAsync(Runnable task, Executor executor) {
        var future = new BreakableFuture<Void>();
        executor.execute(() -> {
            // A future cancelled before the executor got to it skips the task entirely.
            if (future.isDone()) return;
            // The runner is published before the task starts so `cancel` can find it; `volatile`
            // makes it visible to the cancelling thread.
            future.runner = Thread.currentThread();
            try {
                task.run();
                future.complete(null);
            } catch (Throwable ex) {
                future.completeExceptionally(ex);
            } finally {
                future.runner = null;
                // This clears any interrupt left by `cancel` so it does not carry over into later
                // work on the same thread.
                Thread.interrupted();
            }
        });
        return future;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        var cancelled = super.cancel(mayInterruptIfRunning);
        var thread = runner;
        // The thread is interrupted only when this call did the cancelling and a task is still
        // running.
        if (cancelled && mayInterruptIfRunning && thread != null) thread.interrupt();
        return cancelled;
    }
}
