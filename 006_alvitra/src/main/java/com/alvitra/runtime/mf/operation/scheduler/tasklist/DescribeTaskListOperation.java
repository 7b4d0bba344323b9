/*
 * Matches a raw command against one pattern and looks up the named task list on the given
 * scheduler. It fetches the executions that the where clause selects and returns them as a row set
 * of six text columns.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.lib.utils.SQLType;
import com.alvitra.sdo.operation.Operation;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.scheduler.TaskListExecution;
import com.alvitra.sef.scheduler.SchedulerException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The operation {@code describe tasklist <name> exec <where clause>}: the executions of a task
 * list that the where clause selects, one row each.
 */
public class DescribeTaskListOperation implements Operation<Scheduler> {
    /**
     * Case-insensitive, and DOTALL lets the where clause span lines. The list name is one run of
     * non-space characters, and everything after 'exec ' is the clause.
     */
    private static final Pattern DESCRIBE_EXEC = Pattern.compile("describe tasklist (\\S+) exec (.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static RowSet describeExec(DescribeTaskListOperation operation, String command, Scheduler scheduler) throws Exception {
        Matcher matcher = DESCRIBE_EXEC.matcher(command.trim());
        if (!matcher.matches()) {
            throw new SchedulerException(6151, "Invalid operation syntax: " + command);
        }
        TaskList taskList = scheduler.getTaskList(matcher.group(1));
        if (taskList == null) {
            throw new SchedulerException(6151, "Task List " + matcher.group(1) + " does not exist.");
        }
        // An empty clause or the literal text null becomes a Java null, as in 'describe tasklist
        // Nightly exec null'. Because the command is trimmed first, some text must follow 'exec '
        // for the pattern to match at all.
        String where = matcher.group(2).trim();
        List<TaskListExecution> executions = taskList.getExecutions(where.isEmpty() || where.equals("null") ? null : where);

        RowMetaData meta = new RowMetaData(executions.size());
        for (String column : new String[] { "EID", "State", "Started By", "Start Time", "End Time", "Error" }) {
            meta.addColumn(column, SQLType.VARCHAR, true);
        }
        RowSet rowSet = new RowSet(meta);
        for (TaskListExecution execution : executions) {
            // Every cell is text. EID, state and times go through String.valueOf, so a null time
            // shows as "null", while startedBy and the error message are passed as they are and
            // may stay null.
            rowSet.addToRowSet(new Object[] { String.valueOf(execution.getEID()), String.valueOf(execution.getState()),
                    execution.getStartedBy(), String.valueOf(execution.getStartTime()), String.valueOf(execution.getEndTime()),
                    execution.getErrorMessage() });
        }
        return rowSet;
    }
}
