/*
 * Builds completion candidates for a full task name by walking every task list the scheduler
 * reports and keeping lists whose state is among those given. For each kept list it emits
 * ListName.TaskName for every task that checkTask accepts. checkTaskList and checkTask accept
 * everything by default and can be overridden. reducible() also adds the bare list name.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.Task;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.scheduler.TaskListState;
import com.alvitra.slex.lang.completion.CompletionAdviser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Offers &lt;TaskListName&gt;.&lt;TaskName&gt; of the node's task lists in the given states; reducible,
 * also the task list's name alone.
 */
class FullTaskNameCompletionAdviser implements CompletionAdviser<RuntimeContext> {
    private final List<TaskListState> states;
    /**
     * Set only through reducible(), which returns this so it can be chained after the constructor.
     */
    private boolean reducible;

    FullTaskNameCompletionAdviser(TaskListState... states) {
        this.states = Arrays.asList(states);
    }

    FullTaskNameCompletionAdviser reducible() {
        reducible = true;
        return this;
    }

    protected boolean checkTaskList(TaskList taskList) {
        return true;
    }

    protected boolean checkTask(Task task) {
        return true;
    }

    @Override
    public List<String> advise(String prefix) {
        Scheduler scheduler = RuntimeContext.getInstance().getScheduler();
        List<String> result = new ArrayList<>();
        for (String name : scheduler.listTaskLists()) {
            TaskList taskList = scheduler.getTaskList(name);
            // An empty state list accepts lists in any state.
            if (states.isEmpty() || states.contains(taskList.getState())) {
                if (reducible && checkTaskList(taskList)) {
                    result.add(name);
                }
                taskList.getTasks().stream().filter(this::checkTask).forEach(task -> result.add(name + "." + task.getName()));
            }
        }
        // Prefix filtering happens after every name is collected and is case-sensitive. For
        // example, with list Nightly holding Load and Check, a reducible adviser given prefix
        // 'Nightly.' yields [Nightly.Check, Nightly.Load] and drops the bare 'Nightly'.
        return result.stream().filter(name -> name.startsWith(prefix)).sorted().collect(Collectors.toList());
    }
}
