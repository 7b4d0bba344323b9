package com.alvitra.sef.scheduler;

/**
 * A job that runs its task list once, at its start time.
 */
public class SingleJob extends AbstractJob {

    SingleJob(String name, String author) {
        super(name, author);
    }

    SingleJob(String name, SingleJob other, String owner) {
        super(name, other, owner);
    }

    private SingleJob(SingleJob other) {
        super(other);
    }

    @Override
    protected AbstractJob copy() {
        return new SingleJob(this);
    }

    @Override
    public JobType getType() {
        return JobType.SINGLE;
    }
}
