/*
 * Runs a two-task list, Extract and then Load, on one FabricContext node and checks the states,
 * advisories and outputs the scheduler leaves behind. The list is started either by a timed single
 * job or by direct execution. Setup subscribes two listeners on the node. The first records each
 * advisory type in arrival order and releases a latch on JOB_FINISHED. The second answers every
 * scheduler event with an acknowledgement carrying the event's correlation id, except events for
 * the task named in `unanswered`, which lets a test force that task to fail. Every test starts
 * from the list built before it, owned by admin, and the scheduler is stopped after it.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.sdo.event.AcknowledgementEvent;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.mf.admin.FabricContext;
import com.alvitra.sef.security.Group;
import com.alvitra.sef.security.SecurityContext;
import com.alvitra.sef.security.User;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SchedulerTest {
    /**
     * The advisory listener writes this list while the test thread reads and compares it whole, so
     * a thread-safe list is used.
     */
    private final List<SchedulerAdvisoryType> advisories = new CopyOnWriteArrayList<>();
    /**
     * The JOB_FINISHED advisory counts this down once, and only the scheduled-job test waits on
     * it.
     */
    private final CountDownLatch jobFinished = new CountDownLatch(1);
    /**
     * The test thread writes this and the event listener reads it, hence volatile; while it is
     * null, every task is acknowledged.
     */
    private volatile String unanswered;
    private SchedulerImpl impl;
    private Scheduler scheduler;

    @Before
    public void startScheduler() throws Exception {
        // admin owns the list built here; bob is used only by the copy test.
        FabricContext node = new FabricContext("node1",
                new SecurityContext(new User("admin", new Group("administrators", true)), new User("bob", new Group("users", false))));
        node.subscribe(event -> event instanceof SchedulerAdvisory, event -> {
            advisories.add(((SchedulerAdvisory) event).getType());
            if (((SchedulerAdvisory) event).getType() == SchedulerAdvisoryType.JOB_FINISHED) {
                jobFinished.countDown();
            }
        });
        // The node side that does the event tasks' work: it acknowledges every request but the
        // named task's.
        node.subscribe(event -> event instanceof SchedulerEvent, event -> {
            // With `unanswered` null, equals returns false, so the negation holds and every event
            // gets its acknowledgement.
            if (!((SchedulerEvent) event).getTaskName().equals(unanswered)) {
                AcknowledgementEvent acknowledgement = new AcknowledgementEvent();
                acknowledgement.setCorrelationId(event.getCorrelationId());
                node.raise(acknowledgement, EventScope.GLOBAL);
            }
        });
        impl = new SchedulerImpl();
        impl.start(node);
        scheduler = impl.getScheduler("admin");
        TaskList list = scheduler.createTaskList("Nightly");
        // Extract follows the start task and Load follows Extract, so a run takes them in that
        // order.
        list.insertEventTask("Extract", Task.START_TASK_NAME);
        list.insertEventTask("Load", "Extract");
        // With auto-complete on and a window of 1, a run finishes without outside help; the
        // manual-completion test turns both off.
        list.setAutoComplete(true);
        list.setTaskWindow(1);
        scheduler.updateTaskList(list);
    }

    @After
    public void stopScheduler() {
        impl.stop();
    }

    @Test
    public void scheduledTaskListRunsToCompletion() throws Exception {
        scheduler.enableTaskList("Nightly");
        SingleJob job = scheduler.createSingleJob("Once");
        // The job is due 200 ms from now, so it fires soon after it is enabled, and the test then
        // waits up to 10 s on the latch.
        job.setStartTime(new Date(System.currentTimeMillis() + 200));
        scheduler.updateJob(job);
        scheduler.setJobTaskList("Once", "Nightly");
        scheduler.enableJob("Once");

        assertTrue(jobFinished.await(10, TimeUnit.SECONDS));
        TaskListExecution execution = scheduler.getLastExecution("Nightly");
        assertEquals(TaskListState.COMPLETED, execution.getState());
        assertEquals(ExecutionMode.SCHEDULED, execution.getExecutionMode());
        assertEquals(TaskState.COMPLETED, execution.getTaskExecution("Extract").getCompletionState());
        assertEquals(TaskState.COMPLETED, execution.getTaskExecution("Load").getCompletionState());
        assertEquals(100.0, execution.getTotalProgress(), 0.001);
        assertEquals(JobState.FINISHED, scheduler.getJob("Once").getState());
        // The list is compared whole, so a successful run must raise exactly these seven
        // advisories in this order and no task-level ones.
        assertEquals(List.of(SchedulerAdvisoryType.TASKLIST_ENABLED, SchedulerAdvisoryType.JOB_ENABLED,
                SchedulerAdvisoryType.JOB_EXECUTION_STARTED, SchedulerAdvisoryType.TASKLIST_EXECUTION_STARTED,
                SchedulerAdvisoryType.TASKLIST_EXECUTION_COMPLETED, SchedulerAdvisoryType.JOB_EXECUTION_COMPLETED,
                SchedulerAdvisoryType.JOB_FINISHED), advisories);
        // Once the run is over, the list itself is back to ENABLED, while its execution keeps
        // COMPLETED.
        assertEquals(TaskListState.ENABLED, scheduler.getTaskList("Nightly").getState());
    }

    @Test
    public void actionTaskRunsItsStatementsOnTheNode() throws Exception {
        java.io.File folder = java.nio.file.Files.createTempDirectory("action").toFile();
        java.io.File part = new java.io.File(folder, "part.txt");
        java.nio.file.Files.write(part.toPath(), "part".getBytes());
        java.io.File merged = new java.io.File(folder, "merged.txt");
        TaskList list = scheduler.getTaskList("Nightly");
        // Merge runs after Load and joins the one part file twice into merged, which gives
        // "partpart".
        list.insertActionTask("Merge", "Load").setScript("merge files ('" + part + "', '" + part + "') to '" + merged + "' codec binary");
        scheduler.updateTaskList(list);
        scheduler.enableTaskList("Nightly");
        assertEquals(TaskListState.COMPLETED, scheduler.executeTaskList("Nightly"));
        assertEquals(TaskState.COMPLETED, scheduler.getLastExecution("Nightly").getTaskExecution("Merge").getCompletionState());
        assertEquals("partpart", new String(java.nio.file.Files.readAllBytes(merged.toPath())));

        // The list is disabled before it is changed and enabled again afterwards, the same order
        // the other tests use.
        scheduler.disableTaskList("Nightly");
        list = scheduler.getTaskList("Nightly");
        ((ActionTask) list.getTask("Merge")).setScript("merge files ('" + part + "') to '" + merged + "' codec binary");
        scheduler.updateTaskList(list);
        scheduler.enableTaskList("Nightly");
        assertEquals(TaskListState.FAILED, scheduler.executeTaskList("Nightly"));
        assertEquals("Output file " + merged + " already exist.", scheduler.getLastExecution("Nightly").getTaskExecution("Merge").getErrorMessage());
    }

    @Test
    public void failingTaskFailsTheListUnlessResumptionIsEnabled() throws Exception {
        scheduler.enableTaskList("Nightly");
        // Extract's events now go unanswered, so Extract ends with state EXECUTION_EXCEPTION and
        // completion FAILED.
        unanswered = "Extract";
        assertEquals(TaskListState.FAILED, scheduler.executeTaskList("Nightly"));
        TaskListExecution execution = scheduler.getLastExecution("Nightly");
        TaskExecution extract = execution.getTaskExecution("Extract");
        assertEquals(TaskState.EXECUTION_EXCEPTION, extract.getState());
        assertEquals(TaskState.FAILED, extract.getCompletionState());
        assertEquals("No acknowledgement of event.Scheduler for Task [Extract].", extract.getErrorMessage());
        // The task after the failed one does not run.
        assertEquals(TaskState.SKIPPED, execution.getTaskExecution("Load").getState());
        assertTrue(advisories.contains(SchedulerAdvisoryType.TASK_EXECUTION_FAILED));
        assertTrue(advisories.contains(SchedulerAdvisoryType.TASKLIST_EXECUTION_FAILED));

        scheduler.disableTaskList("Nightly");
        TaskList list = scheduler.getTaskList("Nightly");
        // `unanswered` is still "Extract", so Extract fails again, but with resumption on FAILED
        // the list goes on to Load and completes.
        list.getTask("Extract").enableResumptionOn(TaskState.FAILED);
        scheduler.updateTaskList(list);
        scheduler.enableTaskList("Nightly");
        assertEquals(TaskListState.COMPLETED, scheduler.executeTaskList("Nightly"));
        execution = scheduler.getLastExecution("Nightly");
        assertEquals(TaskState.FAILED, execution.getTaskExecution("Extract").getCompletionState());
        assertEquals(TaskState.COMPLETED, execution.getTaskExecution("Load").getCompletionState());
    }

    @Test
    public void manuallyCompletedListThatIsFailedEndsFailed() throws Exception {
        TaskList list = scheduler.getTaskList("Nightly");
        list.setAutoComplete(false);
        // With auto-complete off, Extract stops in EXECUTION_COMPLETED and the list waits for
        // someone to end it.
        list.setTaskWindow(30);
        scheduler.updateTaskList(list);
        scheduler.enableTaskList("Nightly");
        // executeTaskList blocks until the list ends, so it runs on another thread while this
        // thread fails the list.
        java.util.concurrent.Future<TaskListState> run = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> scheduler.executeTaskList("Nightly"));
        // Extract has done its part and waits for its completion.
        for (int i = 0; i < 100 && (scheduler.getLastExecution("Nightly") == null
                || scheduler.getLastExecution("Nightly").getTaskExecution("Extract") == null
                || scheduler.getLastExecution("Nightly").getTaskExecution("Extract").getState() != TaskState.EXECUTION_COMPLETED); i++) {
            Thread.sleep(100);
        }
        // Failing the waiting list makes the blocked run return FAILED and sets Extract's
        // completion to FAILED.
        scheduler.getTaskList("Nightly").fail();
        assertEquals(TaskListState.FAILED, run.get(10, TimeUnit.SECONDS));
        assertEquals(TaskState.FAILED, scheduler.getLastExecution("Nightly").getTaskExecution("Extract").getCompletionState());
    }

    @Test
    public void copiedListsTasksBelongToTheCopysOwner() throws Exception {
        // bob copies admin's list under a new name, and both the copy and its tasks take bob as
        // owner.
        TaskList copy = impl.getScheduler("bob").createTaskList("BobsNightly", "Nightly");
        assertEquals("bob", copy.getOwner());
        assertEquals("bob", copy.getTask("Extract").getOwner());
    }

    @Test
    public void taskDelayKeepsTheListCompleted() throws Exception {
        TaskList list = scheduler.getTaskList("Nightly");
        list.setTaskDelay(1);
        scheduler.updateTaskList(list);
        scheduler.enableTaskList("Nightly");
        assertEquals(TaskListState.COMPLETED, scheduler.executeTaskList("Nightly"));
    }

    @Test
    public void badConditionIsRefused() throws Exception {
        scheduler.enableTaskList("Nightly");
        scheduler.executeTaskList("Nightly");
        TaskList list = scheduler.getTaskList("Nightly");
        // "Extract IS NULL" matches the one execution just run; the incomplete "state = " is
        // refused with code 6155.
        assertEquals(1, list.getExecutions("Extract IS NULL").size());
        try {
            list.getExecutions("state = ");
            fail("bad condition accepted");
        }
        catch (SchedulerException expected) {
            assertEquals(6155, expected.getErrorCode());
            assertEquals("Condition is not valid.", expected.getMessage());
        }
    }
}
