/*
 * Keeps an enabled flag that guards every change. checkDisabled raises 6123 while the trigger is
 * enabled, so changes go through only while it is disabled. Each change of the flag is written
 * through updateInStorage, which ends in scheduler.update.
 */
package com.alvitra.sef.scheduler;

/**
 * A named trigger for event tasks; it can be dropped only while disabled.
 */
public class EventTaskTrigger extends AbstractSchedulerObject {
    private boolean enabled;

    EventTaskTrigger(String name, String owner) {
        super(name, owner);
    }

    EventTaskTrigger(String name, EventTaskTrigger other, String owner) {
        super(name, other, owner);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Does not call checkDisabled, so the flag can be switched either way at any time.
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateInStorage();
    }

    @Override
    protected void checkDisabled() throws SchedulerException {
        if (enabled) {
            throw new SchedulerException(6123, "Trigger [" + getName() + "] is enabled and cannot be changed.");
        }
    }

    @Override
    protected void checkNameUniqueness(String name) throws SchedulerException {
        if (scheduler.existsTrigger(name)) {
            throw new SchedulerException(6122, "Trigger [" + name + "] already exists.");
        }
    }

    @Override
    protected void doUpdateInStorage() {
        scheduler.update(this);
    }
}
