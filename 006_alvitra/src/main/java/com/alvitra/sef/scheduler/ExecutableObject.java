package com.alvitra.sef.scheduler;

import java.util.List;

/**
 * A scheduler object that can be executed: a task list or one of its tasks.
 */
public interface ExecutableObject extends SchedulerObject {

    boolean isAutoComplete();

    List<String> listTags();
}
