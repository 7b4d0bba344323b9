/*
 * Declares what a job exposes: its type and state, its start time and its next and last run times,
 * the notification settings for its advisories, and the task list and execution metaset it runs
 * with. Every setter may throw SchedulerException.
 */
package com.alvitra.sef.scheduler;

import java.util.Date;
import java.util.UUID;

/**
 * A job: runs its task list at its start time (a repeating job again every interval), with
 * optional notification mail on its advisories.
 */
public interface ScheduledJob extends SchedulerObject {

    JobType getType();

    JobState getState();

    Date getStartTime();

    void setStartTime(Date startTime) throws SchedulerException;

    Date getNextExecutionTime();

    Date getLastExecutionTime();

    boolean isNotify();

    void setNotify(boolean notify) throws SchedulerException;

    NotifyLevel getNotifyLevel();

    void setNotifyLevel(NotifyLevel level) throws SchedulerException;

    String getNotifyTo();

    /**
     * Each notify field has a plain getter and a Resolved getter; how the resolved text is
     * produced is left to the implementing class.
     */
    String getNotifyToResolved();

    void setNotifyTo(String to) throws SchedulerException;

    String getNotifySubject();

    String getNotifySubjectResolved();

    void setNotifySubject(String subject) throws SchedulerException;

    String getNotifyBody();

    String getNotifyBodyResolved();

    void setNotifyBody(String body) throws SchedulerException;

    UUID getTaskListOID();

    String getTaskListName();

    TaskList getTaskList();

    boolean hasExecutionMetaset();

    Metaset getExecutionMetaset();

    void setExecutionMetaset(Metaset metaset) throws SchedulerException;
}
