package com.alvitra.sef.scheduler;

import com.alvitra.sdo.EventDatagram;
import com.alvitra.sdo.event.AcknowledgementEvent;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.mf.admin.FabricContext;
import com.alvitra.sef.security.Group;
import com.alvitra.sef.security.SecurityContext;
import com.alvitra.sef.security.User;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Starts the scheduler on a node context of its own and runs the task list "Nightly" (event
 * tasks Extract, then Load, then the action task Report, whose statement "show log last 5" runs
 * on this node's operation layer) from a repeating job every 3 seconds, three times. A responder on
 * the node acknowledges the tasks' requests, except Load's in the second run, which the task
 * window (1 second) then fails. Prints the list and task states as they change and every
 * advisory raised. Argument: the number of runs (default 3).
 */
public final class SchedulerMain {

    public static void main(String[] args) throws Exception {
        int runs = args.length > 0 ? Integer.parseInt(args[0]) : 3;
        long started = System.currentTimeMillis();
        User admin = new User("admin", new Group("administrators", true));
        FabricContext node = new FabricContext("node1", new SecurityContext(admin));
        int[] requests = new int[1];
        node.subscribe(event -> event instanceof SchedulerAdvisory, event -> {
            SchedulerAdvisory advisory = (SchedulerAdvisory) event;
            System.out.println(at(started) + "advisory " + advisory.getType() + " job=" + advisory.getJobName()
                    + " list=" + advisory.getListName() + (advisory.getTaskName() != null ? " task=" + advisory.getTaskName() : ""));
        });
        node.subscribe(event -> event instanceof SchedulerEvent, event -> {
            if (!("Load".equals(((SchedulerEvent) event).getTaskName()) && ++requests[0] == 2)) {
                AcknowledgementEvent acknowledgement = new AcknowledgementEvent();
                acknowledgement.setCorrelationId(event.getCorrelationId());
                new Thread(() -> {
                    sleep(300);
                    node.raise(acknowledgement, EventScope.GLOBAL);
                }).start();
            }
        });

        SchedulerImpl impl = new SchedulerImpl();
        impl.start(node);
        Scheduler scheduler = impl.getScheduler("admin");

        TaskList list = scheduler.createTaskList("Nightly");
        list.insertEventTask("Extract", Task.START_TASK_NAME);
        list.insertEventTask("Load", "Extract");
        list.insertActionTask("Report", "Load").setScript("show log last 5");
        list.setAutoComplete(true);
        list.setTaskWindow(1);
        scheduler.updateTaskList(list);
        scheduler.enableTaskList("Nightly");

        RepeatingJob job = scheduler.createRepeatingJob("Every3s");
        job.setStartTime(new Date(System.currentTimeMillis() + 1000));
        job.setRepeatInterval(3, TimeUnit.SECONDS);
        scheduler.updateJob(job);
        scheduler.setJobTaskList("Every3s", "Nightly");
        scheduler.enableJob("Every3s");

        String last = "";
        long end = System.currentTimeMillis() + 1000 + runs * 3000L - 500;
        while (System.currentTimeMillis() < end) {
            TaskList current = scheduler.getTaskList("Nightly");
            String states = "list " + current.getState() + " | " + current.getTasks().stream()
                    .map(task -> task.getName() + " " + task.getState()).collect(Collectors.joining(", "));
            if (!states.equals(last)) {
                System.out.println(at(started) + states);
                last = states;
            }
            sleep(20);
        }
        scheduler.disableJob("Every3s");
        for (TaskListExecution execution : scheduler.getExecutions("Nightly")) {
            System.out.println("execution " + execution.getState() + " " + list.listTasks().stream()
                    .map(name -> execution.getTaskExecution(name).toString()).collect(Collectors.joining(", ")));
        }
        impl.stop();
    }

    private static String at(long started) {
        return String.format("%5.1fs ", (System.currentTimeMillis() - started) / 1000.0);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }
}
