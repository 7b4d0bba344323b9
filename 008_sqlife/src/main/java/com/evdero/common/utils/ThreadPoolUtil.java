package com.evdero.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolUtil {
    /** Shared executor for blocking background work such as network connects. */
    public static final ExecutorService EXECUTOR = Executors.newThreadPerTaskExecutor(
            Thread.ofVirtual().name("sqlife-worker-", 0).factory());

    private ThreadPoolUtil() {
    }
}
