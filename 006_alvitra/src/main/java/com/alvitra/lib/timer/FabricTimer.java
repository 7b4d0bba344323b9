/*
 * Runs a task on the manager's shared executor at a fixed rate from a start time. It counts
 * firings and, when repeatCount is positive, cancels itself after the last one. start may be
 * called once, and fire checks future under the same lock that start and stop take, so a stopped
 * timer skips later runs. Finishing or stopping removes the timer from the manager, freeing its
 * group and name.
 */
package com.alvitra.lib.timer;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A named timer that fires its task first at the start time, then every period milliseconds
 * until it has fired repeatCount times (0 or less: until stopped). Runs on the manager's
 * ScheduledExecutorService.
 */
public class FabricTimer {
    private final FabricTimerManager manager;
    private final String group;
    private final String name;
    private final AbstractFabricTimerTask task;
    private final long period;
    private final int repeatCount;
    private int fired;
    private ScheduledFuture<?> future;

    FabricTimer(FabricTimerManager manager, String group, String name, AbstractFabricTimerTask task,
            long period, int repeatCount) {
        this.manager = manager;
        this.group = group;
        this.name = name;
        this.task = task;
        this.period = period;
        this.repeatCount = repeatCount;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    /**
     * A start time in the past fires at once.
     */
    public synchronized void start(Date startTime) throws FabricTimerException {
        if (future != null) {
            throw new FabricTimerException("Timer '" + group + "." + name + "' already started.");
        }
        // A past start time clamps to zero delay; a start 2000 ms ahead gives a delay of 2000.
        long delay = Math.max(0L, startTime.getTime() - System.currentTimeMillis());
        ScheduledExecutorService executor = manager.getExecutor();
        // The period is raised to at least 1 ms because scheduleAtFixedRate refuses a period of
        // zero or less.
        future = executor.scheduleAtFixedRate(this::fire, delay, Math.max(1L, period), TimeUnit.MILLISECONDS);
    }

    private void fire() {
        synchronized (this) {
            if (future == null) {
                return;
            }
            fired++;
            // With repeatCount 3, the third firing cancels the schedule and unregisters the timer,
            // and the task still runs that third time.
            if (repeatCount > 0 && fired >= repeatCount) {
                future.cancel(false);
                manager.remove(this);
            }
        }
        // The task runs outside the lock, so it may call stop. Its runtime exception goes to the
        // thread's handler instead of escaping, since an escaping exception would end all later
        // runs of a fixed-rate task.
        try {
            task.execute(this);
        } catch (RuntimeException e) {
            Thread current = Thread.currentThread();
            current.getUncaughtExceptionHandler().uncaughtException(current, e);
        }
    }

    public synchronized void stop() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
        manager.remove(this);
    }
}
