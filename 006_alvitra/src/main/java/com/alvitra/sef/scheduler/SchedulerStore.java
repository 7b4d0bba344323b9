/*
 * Keeps the scheduler's objects in memory: each kind in a concurrent map keyed by oid and searched
 * by name, and time windows and templates in maps keyed by name. Each task list's runs sit in a
 * list of StoredExecution records, each with its own expiry time. Every read that goes through
 * kept first drops the completed runs whose expiry has passed, then returns a fresh copy sorted by
 * start time. Add and update of a named object both just put it by oid, so an update replaces the
 * object with the same oid.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.lib.utils.TimeWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Holds the scheduler's objects while the node runs: task lists, jobs, metasets, triggers, time
 * windows, templates, and each list's executions for its retention interval (a negative
 * interval keeps them).
 */
class SchedulerStore {
    private final SchedulerImpl scheduler;
    private final Objects<TaskList> taskLists = new Objects<>();
    private final Objects<AbstractJob> jobs = new Objects<>();
    private final Objects<Metaset> metasets = new Objects<>();
    private final Objects<EventTaskTrigger> triggers = new Objects<>();
    private final Map<String, TimeWindow> timeWindows = new ConcurrentHashMap<>();
    private final Map<String, String> templates = new ConcurrentHashMap<>();
    /**
     * Runs per task list oid. The outer map is concurrent, but each inner ArrayList is not
     * thread-safe, so every access to it synchronizes on the list itself.
     */
    private final Map<UUID, List<StoredExecution>> executions = new ConcurrentHashMap<>();
    private boolean open;

    private static final class StoredExecution {
        /**
         * Not final: updateExecution swaps in the newer record for the same EID, while the expiry
         * time stays as set when the run was added.
         */
        TaskListExecution execution;
        final long expiresAt;

        StoredExecution(TaskListExecution execution, long retentionMsec) {
            this.execution = execution;
            // A negative retention never expires. Otherwise expiry is the add time plus the
            // retention: added at 1 000 000 ms with 60 000 ms retention, it expires after 1 060
            // 000 ms. A retention of 0 lets a completed run go at the first read in a later
            // millisecond.
            this.expiresAt = retentionMsec < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + retentionMsec;
        }
    }

    SchedulerStore(SchedulerImpl scheduler) {
        this.scheduler = scheduler;
    }

    void init() {
    }

    void open() {
        open = true;
    }

    void destroy() {
        open = false;
        // Destroys every stored job; the other objects stay in their maps.
        jobs.values().forEach(AbstractJob::destroy);
    }

    //----------------------------------
    // Named objects.
    //----------------------------------

    /**
     * The objects of one kind, by oid, also found by name; listed in name order.
     */
    private static final class Objects<T extends SchedulerObject> {
        private final Map<UUID, T> map = new ConcurrentHashMap<>();

        void put(T object) {
            map.put(object.getOID(), object);
        }

        T remove(UUID oid) {
            return map.remove(oid);
        }

        T get(UUID oid) {
            return oid != null ? map.get(oid) : null;
        }

        T get(String name) {
            // A linear scan over all values. If two objects share a name, whichever the concurrent
            // map yields first is returned; a null name finds nothing.
            return name == null ? null : map.values().stream().filter(o -> name.equals(o.getName())).findFirst().orElse(null);
        }

        List<T> all() {
            // Builds a new list sorted by name on each call, so callers may change it without
            // touching the map.
            return map.values().stream().sorted(Comparator.comparing(SchedulerObject::getName)).collect(Collectors.toList());
        }

        List<String> names() {
            return all().stream().map(SchedulerObject::getName).collect(Collectors.toList());
        }

        Collection<T> values() {
            return map.values();
        }
    }

    void addTaskList(TaskList taskList) {
        taskLists.put(taskList);
    }

    void updateTaskList(TaskList taskList) {
        taskLists.put(taskList);
    }

    void removeTaskList(UUID oid) {
        // Dropping the list also drops all its stored runs, running ones included.
        taskLists.remove(oid);
        executions.remove(oid);
    }

    boolean existsTaskList(String name) {
        return taskLists.get(name) != null;
    }

    boolean existsTaskList(UUID oid) {
        return taskLists.get(oid) != null;
    }

    TaskList getTaskList(String name) {
        return taskLists.get(name);
    }

    TaskList getTaskList(UUID oid) {
        return taskLists.get(oid);
    }

    List<TaskList> getTaskLists() {
        return taskLists.all();
    }

    List<String> listTaskListNames() {
        return taskLists.names();
    }

    void addJob(AbstractJob job) {
        jobs.put(job);
    }

    void updateJob(AbstractJob job) {
        jobs.put(job);
    }

    void removeJob(UUID oid) {
        jobs.remove(oid);
    }

    boolean existsJob(String name) {
        return jobs.get(name) != null;
    }

    boolean existsJob(UUID oid) {
        return jobs.get(oid) != null;
    }

    AbstractJob getJob(String name) {
        return jobs.get(name);
    }

    AbstractJob getJob(UUID oid) {
        return jobs.get(oid);
    }

    List<AbstractJob> getJobs() {
        return jobs.all();
    }

    List<String> listJobNames() {
        return jobs.names();
    }

    void addMetaset(Metaset metaset) {
        metasets.put(metaset);
    }

    void updateMetaset(Metaset metaset) {
        metasets.put(metaset);
    }

    void removeMetaset(UUID oid) {
        metasets.remove(oid);
    }

    boolean existsMetaset(String name) {
        return metasets.get(name) != null;
    }

    boolean existsMetaset(UUID oid) {
        return metasets.get(oid) != null;
    }

    Metaset getMetaset(String name) {
        return metasets.get(name);
    }

    Metaset getMetaset(UUID oid) {
        return metasets.get(oid);
    }

    List<Metaset> getMetasets() {
        return metasets.all();
    }

    List<String> listMetasetNames() {
        return metasets.names();
    }

    void addTrigger(EventTaskTrigger trigger) {
        triggers.put(trigger);
    }

    void updateTrigger(EventTaskTrigger trigger) {
        triggers.put(trigger);
    }

    void removeTrigger(UUID oid) {
        triggers.remove(oid);
    }

    boolean existsTrigger(String name) {
        return triggers.get(name) != null;
    }

    boolean existsTrigger(UUID oid) {
        return triggers.get(oid) != null;
    }

    EventTaskTrigger getTrigger(String name) {
        return triggers.get(name);
    }

    List<EventTaskTrigger> getTriggers() {
        return triggers.all();
    }

    List<String> listTriggerNames() {
        return triggers.names();
    }

    //----------------------------------
    // Time windows and templates.
    //----------------------------------

    void addTimeWindow(TimeWindow timeWindow) throws SchedulerException {
        // putIfAbsent makes the check and the insert one step, so of two concurrent adds with one
        // name exactly one fails with 6005.
        if (timeWindows.putIfAbsent(timeWindow.getName(), timeWindow) != null) {
            throw new SchedulerException(6005, "Time Window [" + timeWindow.getName() + "] already exists.");
        }
    }

    void addOrUpdateTimeWindow(TimeWindow timeWindow) {
        timeWindows.put(timeWindow.getName(), timeWindow);
    }

    boolean setTimeWindow(TimeWindow timeWindow) {
        // Replaces only an existing window; it returns false and adds nothing when the name is
        // unknown.
        return timeWindows.replace(timeWindow.getName(), timeWindow) != null;
    }

    boolean removeTimeWindow(String name) {
        return timeWindows.remove(name) != null;
    }

    boolean existsTimeWindow(String name) {
        return timeWindows.containsKey(name);
    }

    TimeWindow getTimeWindow(String name) {
        return timeWindows.get(name);
    }

    List<TimeWindow> getTimeWindows() {
        return timeWindows.values().stream().sorted(Comparator.comparing(TimeWindow::getName)).collect(Collectors.toList());
    }

    List<String> listTimeWindows() {
        return timeWindows.keySet().stream().sorted().collect(Collectors.toList());
    }

    Map<String, TimeWindow> getTimeWindowMap() {
        // Returns a copy in the concurrent map's iteration order, not sorted by name.
        return new LinkedHashMap<>(timeWindows);
    }

    private static String templateKey(TemplateType type, String name) {
        // One map holds templates of every type, keyed by the type's full name for the template
        // name.
        return type.getFullName(name);
    }

    void addTemplate(TemplateType type, String name, String content) {
        // Add and set both overwrite any existing content under the key.
        templates.put(templateKey(type, name), content);
    }

    void setTemplate(TemplateType type, String name, String content) {
        templates.put(templateKey(type, name), content);
    }

    void removeTemplate(TemplateType type, String name) {
        templates.remove(templateKey(type, name));
    }

    boolean existsTemplate(TemplateType type, String name) {
        return templates.containsKey(templateKey(type, name));
    }

    String getTemplate(TemplateType type, String name) {
        return templates.get(templateKey(type, name));
    }

    List<String> listTemplates(TemplateType type) {
        // The type's full name for an empty name serves as the prefix. Keys starting with it are
        // listed, and the prefix is cut off to leave the sorted plain names.
        String prefix = type.getFullName("");
        return templates.keySet().stream().filter(key -> key.startsWith(prefix))
                .map(key -> key.substring(prefix.length())).sorted().collect(Collectors.toList());
    }

    //----------------------------------
    // Executions.
    //----------------------------------

    void addExecution(UUID taskListOID, TaskListExecution execution, long retentionMsec) {
        // computeIfAbsent creates the per-list holder atomically, so two first adds for one list
        // end up in the same list.
        List<StoredExecution> stored = executions.computeIfAbsent(taskListOID, oid -> new ArrayList<>());
        synchronized (stored) {
            stored.add(new StoredExecution(execution, retentionMsec));
        }
    }

    void updateExecution(UUID taskListOID, TaskListExecution execution) {
        List<StoredExecution> stored = executions.get(taskListOID);
        if (stored != null) {
            synchronized (stored) {
                // Matches by EID. A run not stored yet is not added here, and nothing happens when
                // the list has no stored runs.
                stored.stream().filter(s -> s.execution.getEID().equals(execution.getEID()))
                        .forEach(s -> s.execution = execution);
            }
        }
    }

    /**
     * The list's kept executions in start order, expired ones dropped on the way.
     */
    private List<TaskListExecution> kept(UUID taskListOID) {
        List<StoredExecution> stored = executions.get(taskListOID);
        if (stored == null) {
            return new ArrayList<>();
        }
        synchronized (stored) {
            long now = System.currentTimeMillis();
            // Only completed runs are purged; a run still going stays however long ago its expiry
            // passed.
            stored.removeIf(s -> s.execution.isCompleted() && s.expiresAt < now);
            // Sorting into a new list lets callers reverse or slice it outside the lock.
            return stored.stream().map(s -> s.execution)
                    .sorted(Comparator.comparing(TaskListExecution::getStartTime)).collect(Collectors.toList());
        }
    }

    private static List<TaskListExecution> order(List<TaskListExecution> list, boolean ascending) {
        if (!ascending) {
            // Reverses in place; every caller passes a fresh list from kept or from a stream.
            java.util.Collections.reverse(list);
        }
        return list;
    }

    private static boolean within(TaskListExecution execution, Date from, Date to) {
        Date start = execution.getStartTime();
        // Both ends are inclusive and a null end is open, so a run starting at the same instant as
        // to is within.
        return (from == null || !start.before(from)) && (to == null || !start.after(to));
    }

    TaskListExecution getExecution(UUID taskListOID, UUID eid) {
        return kept(taskListOID).stream().filter(e -> e.getEID().equals(eid)).findFirst().orElse(null);
    }

    List<TaskListExecution> getExecutions(UUID taskListOID, boolean ascending) {
        return order(kept(taskListOID), ascending);
    }

    List<TaskListExecution> getExecutions(UUID taskListOID, Date from, Date to, boolean ascending) {
        return order(kept(taskListOID).stream().filter(e -> within(e, from, to)).collect(Collectors.toList()), ascending);
    }

    /**
     * The executions from index from to index to (both counted from 0, to exclusive).
     */
    List<TaskListExecution> getExecutions(UUID taskListOID, int from, int to) {
        List<TaskListExecution> all = kept(taskListOID);
        // Bounds are clamped. With 4 kept runs, from -2 and to 10 give indices 0 to 3; from 3 with
        // to 1 gives an empty list, because end is raised to start.
        int start = Math.max(0, from);
        int end = Math.min(all.size(), Math.max(start, to));
        // Copied so the result is not a view of the sorted list.
        return new ArrayList<>(all.subList(start, end));
    }

    Map<UUID, List<TaskListExecution>> getAllExecutions(Date from, Date to, boolean ascending) {
        Map<UUID, List<TaskListExecution>> result = new LinkedHashMap<>();
        // Walks every list oid in the map and purges each on the way. Lists with no run in the
        // range are left out of the result.
        for (UUID oid : executions.keySet()) {
            List<TaskListExecution> list = getExecutions(oid, from, to, ascending);
            if (!list.isEmpty()) {
                result.put(oid, list);
            }
        }
        return result;
    }

    int getExecutionsNumber(UUID taskListOID) {
        return kept(taskListOID).size();
    }

    int getExecutionsNumber(UUID taskListOID, Date from, Date to) {
        // Counts after purging, so expired completed runs are not counted.
        return (int) kept(taskListOID).stream().filter(e -> within(e, from, to)).count();
    }

    TaskListExecution getLastExecution(UUID taskListOID) {
        List<TaskListExecution> all = kept(taskListOID);
        // The last by start time, since kept sorts ascending; null when no run is kept.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    List<TaskListExecution> getLastExecutions(UUID taskListOID, int count, boolean ascending) {
        List<TaskListExecution> all = kept(taskListOID);
        // The count latest runs by start time: count 2 of 5 gives the 4th and 5th, and a count
        // above the size gives all.
        return order(new ArrayList<>(all.subList(Math.max(0, all.size() - count), all.size())), ascending);
    }

    void removeExecutions(UUID taskListOID) {
        List<StoredExecution> stored = executions.get(taskListOID);
        if (stored != null) {
            synchronized (stored) {
                // Removes every completed run whatever its expiry; running ones stay.
                stored.removeIf(s -> s.execution.isCompleted());
            }
        }
    }

    void removeExecutions(UUID taskListOID, Date from, Date to) {
        List<StoredExecution> stored = executions.get(taskListOID);
        if (stored != null) {
            synchronized (stored) {
                // As above, limited to completed runs that started within the range.
                stored.removeIf(s -> s.execution.isCompleted() && within(s.execution, from, to));
            }
        }
    }
}
