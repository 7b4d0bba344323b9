package com.alvitra.sef.scheduler;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A job that runs its task list at its start time and then again every repeat interval, until
 * it is disabled. A run still going when the next time comes makes that time skipped.
 */
public class RepeatingJob extends AbstractJob {
    private long repeatInterval;
    private TimeUnit repeatIntervalUnit = TimeUnit.SECONDS;

    RepeatingJob(String name, String author) {
        super(name, author);
    }

    RepeatingJob(String name, RepeatingJob other, String owner) {
        super(name, other, owner);
        repeatInterval = other.repeatInterval;
        repeatIntervalUnit = other.repeatIntervalUnit;
    }

    private RepeatingJob(RepeatingJob other) {
        super(other);
        repeatInterval = other.repeatInterval;
        repeatIntervalUnit = other.repeatIntervalUnit;
    }

    @Override
    protected void update(AbstractJob other) throws SchedulerException {
        super.update(other);
        repeatInterval = ((RepeatingJob) other).repeatInterval;
        repeatIntervalUnit = ((RepeatingJob) other).repeatIntervalUnit;
    }

    @Override
    protected AbstractJob copy() {
        return new RepeatingJob(this);
    }

    @Override
    public JobType getType() {
        return JobType.REPEATING;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public TimeUnit getRepeatIntervalUnit() {
        return repeatIntervalUnit;
    }

    public synchronized void setRepeatInterval(long repeatInterval, TimeUnit unit) throws SchedulerException {
        checkDisabled();
        if (repeatInterval <= 0 || unit == null) {
            throw new SchedulerException(6007, "Repeat interval must be positive.");
        }
        this.repeatInterval = repeatInterval;
        this.repeatIntervalUnit = unit;
        onUpdate();
    }

    @Override
    protected void checkParameters() throws SchedulerException {
        super.checkParameters();
        if (repeatInterval <= 0) {
            throw new SchedulerException(6004, "Repeat interval is not set.");
        }
    }

    /**
     * The first run time from now on: the start time, or the start time plus as many intervals
     * as have passed.
     */
    @Override
    Date getExecutionTime() {
        long interval = repeatIntervalUnit.toMillis(repeatInterval);
        long next = startTime.getTime();
        long now = System.currentTimeMillis();
        if (interval > 0 && next < now) {
            next += ((now - next) / interval + 1) * interval;
        }
        return new Date(next);
    }

    @Override
    public Date getNextExecutionTime() {
        return startTime != null && state != JobState.FINISHED ? getExecutionTime() : null;
    }

    @Override
    boolean isEventAvailable() {
        return startTime != null && repeatInterval > 0;
    }

    @Override
    boolean scheduleEvent() {
        return doScheduleEvent(getExecutionTime());
    }

    /**
     * After a run the next one is scheduled; the job finishes only when that fails.
     */
    @Override
    void finish() {
        if (state == JobState.ENABLED && scheduler != null && doScheduleEvent(getExecutionTime())) {
            return;
        }
        super.finish();
    }
}
