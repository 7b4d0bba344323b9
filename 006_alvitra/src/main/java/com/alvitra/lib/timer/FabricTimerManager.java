/*
 * Keeps one registry of timers for the process, keyed by group and name joined with a dot, and one
 * scheduled executor with two daemon threads that all timers run on. createTimer registers a timer
 * before it starts, and the timer removes itself through remove.
 */
package com.alvitra.lib.timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Creates the process's timers; a timer is known by group and name until it is stopped or has
 * fired its last time. All timers share one ScheduledExecutorService of daemon threads.
 */
public final class FabricTimerManager {
    private static final FabricTimerManager INSTANCE = new FabricTimerManager();

    private final Map<String, FabricTimer> timers = new ConcurrentHashMap<>();
    private final ScheduledThreadPoolExecutor executor;

    private FabricTimerManager() {
        executor = new ScheduledThreadPoolExecutor(2, runnable -> {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            // Daemon threads do not keep the JVM running.
            thread.setName("FabricTimer-" + thread.getName());
            thread.setDaemon(true);
            return thread;
        });
        // Cancelled timers leave the executor's queue at once instead of waiting there until their
        // next run time.
        executor.setRemoveOnCancelPolicy(true);
    }

    public static FabricTimerManager getInstance() {
        return INSTANCE;
    }

    public FabricTimer createTimer(String group, String name, AbstractFabricTimerTask task, long period,
            int repeatCount) throws FabricTimerException {
        FabricTimer timer = new FabricTimer(this, group, name, task, period, repeatCount);
        // putIfAbsent checks and registers in one atomic step, so two callers with the same key
        // cannot both succeed.
        if (timers.putIfAbsent(key(group, name), timer) != null) {
            throw new FabricTimerException("Timer '" + key(group, name) + "' already exists.");
        }
        return timer;
    }

    ScheduledExecutorService getExecutor() {
        return executor;
    }

    void remove(FabricTimer timer) {
        // The entry is removed only while it maps to this exact timer, so a finished timer cannot
        // drop a newer one registered under the same name.
        timers.remove(key(timer.getGroup(), timer.getName()), timer);
    }

    private static String key(String group, String name) {
        return group + "." + name;
    }
}
