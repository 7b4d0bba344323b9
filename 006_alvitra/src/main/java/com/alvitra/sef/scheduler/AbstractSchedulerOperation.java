package com.alvitra.sef.scheduler;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dispatcher.AbstractOperation;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;

import com.alvitra.slex.lang.completion.CompletionAdviser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Base of the scheduler's operations: they run on the scheduler of the node
 * ({@link RuntimeContext#getScheduler()}) as the session's user sees it, once the scheduler is
 * ready; and the execution time format they and the task list's log share.
 */
public abstract class AbstractSchedulerOperation extends AbstractOperation<RuntimeContext> {
    private static final String EXEC_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * A time as "2024-03-15 10:11:12.123"; no time (an unlimited run) as "infinite".
     */
    public static String formatExecTime(Date time) {
        return time != null ? new SimpleDateFormat(EXEC_TIME_FORMAT).format(time) : "infinite";
    }

    @Override
    public SLResponse invoke(SLStatement statement, MFSession session, long timeout) throws Exception {
        checkSchedulerReady();
        return doInvoke(statement, session, timeout);
    }

    /** Refuses the operation unless the node's scheduler is active. */
    protected void checkSchedulerReady() throws Exception {
        SchedulerState state = callable.getScheduler().getState();
        if (state != SchedulerState.ACTIVE) {
            throw new SchedulerException(6002, "Scheduler is not ready (state " + state + ").");
        }
    }

    protected abstract SLResponse doInvoke(SLStatement statement, MFSession session, long timeout) throws Exception;

    /** The node's scheduler as the session's user sees it. */
    protected Scheduler getScheduler(MFSession session) {
        return callable.getScheduler().getScheduler(session.getOwnerName());
    }

    /** Offers the names of the node's metasets. */
    public static class MetasetNameCompletionAdviser implements CompletionAdviser {
        @Override
        public List<String> advise(String prefix) {
            return startingWith(nodeScheduler().listMetasets(), prefix);
        }
    }

    /** Offers the names of the node's task lists. */
    public static class TaskListNameCompletionAdviser implements CompletionAdviser {
        @Override
        public List<String> advise(String prefix) {
            return startingWith(nodeScheduler().listTaskLists(), prefix);
        }
    }

    /** The node's scheduler as the node's user sees it. */
    private static Scheduler nodeScheduler() {
        return RuntimeContext.getInstance().getScheduler().getScheduler(RuntimeContext.getInstance().getUserName());
    }

    private static List<String> startingWith(List<String> names, String prefix) {
        return names.stream().filter(name -> name.startsWith(prefix)).sorted().collect(Collectors.toList());
    }

    /** A scheduler statement: the parsed command it was made from. */
    public static class Definition extends AbstractSLStatement {
        public final DSLStatement statement;

        public Definition(String name, DSLStatement statement) {
            super(name);
            this.statement = statement;
        }
    }
}
