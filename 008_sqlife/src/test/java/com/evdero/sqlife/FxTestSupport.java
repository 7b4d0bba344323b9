package com.evdero.sqlife;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/** Starts the JavaFX toolkit once for all tests and runs code on its thread. */
public final class FxTestSupport {
    private static boolean started;

    private FxTestSupport() {
    }

    public static synchronized void startFx() {
        if (started) return;
        var ready = new CompletableFuture<Void>();
        Platform.startup(() -> ready.complete(null));
        Platform.setImplicitExit(false);
        ready.join();
        started = true;
    }

    public static <T> T onFx(Callable<T> task) throws Exception {
        var result = new CompletableFuture<T>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    /** Polls the condition on the FX thread until it holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!onFx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
