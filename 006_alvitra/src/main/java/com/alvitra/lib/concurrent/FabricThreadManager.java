package com.alvitra.lib.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the fabric's threads.
 */
public class FabricThreadManager {
    private static final FabricThreadManager INSTANCE = new FabricThreadManager();

    public static FabricThreadManager getInstance() {
        return INSTANCE;
    }

    /** A new, not yet started thread running the task; the description tells its work to a reader. */
    public FabricThread createThread(String name, String description, Runnable task) {
        return new FabricThread(name, task);
    }

    /** A pool of daemon threads named after the pool; a fixed pool keeps poolSize threads. */
    public FabricThreadPool createThreadPool(ThreadPoolType type, String name, String description, int poolSize) {
        AtomicInteger number = new AtomicInteger();
        ExecutorService executor = type == ThreadPoolType.FIXED
                ? Executors.newFixedThreadPool(poolSize, task -> createThread(name + "-" + number.incrementAndGet(), description, task))
                : Executors.newCachedThreadPool(task -> createThread(name + "-" + number.incrementAndGet(), description, task));
        return new FabricThreadPool(executor);
    }
}
