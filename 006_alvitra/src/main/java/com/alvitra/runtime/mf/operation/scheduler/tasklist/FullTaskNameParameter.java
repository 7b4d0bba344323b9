/*
 * Declares the dotted parameter that names a task, with an optional third part, and attaches a
 * completion adviser restricted by task list state and task state.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.sef.scheduler.Task;
import com.alvitra.sef.scheduler.TaskListState;
import com.alvitra.sef.scheduler.TaskState;
import com.alvitra.slex.lang.parameter.CompoundParameter;
import com.alvitra.slex.lang.parameter.IdentifierParameter;

import java.util.List;

/**
 * &lt;TaskListName&gt;.&lt;TaskName&gt;[.Exception]; completion offers the tasks in the given states of
 * the task lists in the given states.
 */
class FullTaskNameParameter extends CompoundParameter {

    FullTaskNameParameter(List<TaskListState> taskListStates, List<TaskState> taskStates) {
        setReverseOrder(true);
        setParametersDelimiter('.');
        addParameter(new IdentifierParameter("TaskListName"));
        addParameter(new IdentifierParameter("TaskName"));
        // Only the third identifier is optional, so two or three dot-separated parts are accepted,
        // while the compact syntax shows the two-part form.
        addParameter(new IdentifierParameter("ExceptionTaskName").setRequired(false));
        setCompactSyntax("<TaskListName>.<TaskName>");
        setCompletionAdviser(new FullTaskNameCompletionAdviser(taskListStates.toArray(new TaskListState[0])) {
            @Override
            protected boolean checkTask(Task task) {
                // A task is offered only when its state is in taskStates, so an empty taskStates
                // offers none. reducible() is not called, so bare list names are never offered.
                return taskStates.contains(task.getState());
            }
        });
    }
}
