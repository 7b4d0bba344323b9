package com.alvitra.lib.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * A pool of the fabric's threads that runs submitted work.
 */
public class FabricThreadPool {
    private final ExecutorService executor;

    FabricThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void stop() {
        executor.shutdownNow();
    }
}
