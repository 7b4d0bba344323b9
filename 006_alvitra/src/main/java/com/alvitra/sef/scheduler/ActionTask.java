/*
 * Stores a script on the task and runs it as DSL under the list owner's name. setScript first
 * passes checkDisabled and then persists the change through onUpdate. checkParameters rejects a
 * blank script before a run, and execute hands the script, with its metaset references resolved by
 * the task list, to the scheduler.
 */
package com.alvitra.sef.scheduler;

import java.util.Date;

/**
 * A task that runs a script of node commands ($metaset:{name} references resolved from the
 * run's metaset) through the node's operations.
 */
public class ActionTask extends AbstractTask {
    private String script;

    ActionTask(String name, String owner) {
        super(name, owner);
    }

    ActionTask(String name, ActionTask other, String owner) {
        super(name, other, owner);
        script = other.script;
    }

    private ActionTask(ActionTask other) {
        super(other);
        script = other.script;
    }

    @Override
    AbstractTask copy() {
        return new ActionTask(this);
    }

    @Override
    public TaskType getType() {
        return TaskType.ACTION;
    }

    public String getScript() {
        return script;
    }

    /**
     * A script of only whitespace counts as absent, so "  " fails checkParameters with 6004 just
     * as null does.
     */
    public boolean hasScript() {
        return script != null && !script.trim().isEmpty();
    }

    public synchronized void setScript(String script) throws SchedulerException {
        checkDisabled();
        doSetScript(script);
        onUpdate();
    }

    /**
     * Sets the field without the disabled check or onUpdate that setScript adds.
     */
    void doSetScript(String script) {
        this.script = script;
    }

    @Override
    protected void checkParameters() throws SchedulerException {
        if (!hasScript()) {
            throw new SchedulerException(6004, "Script of Task " + toPrintName(this) + " is not set.");
        }
    }

    @Override
    protected void execute(Date startTime) throws Exception {
        // Whatever resolveMetaset returns is turned into text by String.valueOf before the
        // scheduler runs it.
        scheduler.executeDSL(String.valueOf(taskList.resolveMetaset(script)), taskList.getOwner());
    }
}
