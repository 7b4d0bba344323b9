/*
 * Provides the node-side base of the scheduler component. It holds the FabricContext set at start,
 * validates time windows before handing them to the subclass storage methods, and runs command
 * scripts on the node's operation layer. It also turns the context's raise and subscribe calls
 * into request–acknowledgement waits, event consumers and completion receivers. Each subscription
 * it makes is cancelled when the waiting call ends or when the returned consumer or receiver is
 * closed. Users and owners are looked up through the context's security context by session or
 * owner name.
 */
package com.alvitra.sef.dispatcher;

import com.alvitra.Trace;
import com.alvitra.lib.utils.TimeWindow;
import com.alvitra.sdo.EventDatagram;
import com.alvitra.sdo.advisory.AdvisoryEvent;
import com.alvitra.sdo.event.AcknowledgementEvent;
import com.alvitra.sdo.event.EventDatagramFactory;
import com.alvitra.sdo.event.MailEvent;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.Operation;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sef.EventConsumer;
import com.alvitra.sef.EventReceiver;
import com.alvitra.sef.FabricComponent;
import com.alvitra.sef.FabricEventListener;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.mf.admin.FabricContext;
import com.alvitra.sef.scheduler.EventTaskTrigger;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.SchedulerCompletionEvent;
import com.alvitra.sef.scheduler.SchedulerEvent;
import com.alvitra.sef.scheduler.SchedulerException;
import com.alvitra.sef.scheduler.SchedulerState;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.security.ComponentOwner;
import com.alvitra.sef.security.User;
import com.alvitra.slex.LocalMFSession;
import com.alvitra.slex.MFSession;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The node side of the scheduler component: its life cycle, time windows, the events it raises
 * and receives through the node's context, and the users and owners of its objects.
 */
public abstract class AbstractSchedulerImpl implements FabricComponent {
    /**
     * A shared marker that close puts in a receiver's queue so that a thread blocked in receive
     * wakes up; it is compared by identity and handed out as null, never as an event.
     */
    private static final EventDatagram CLOSED = new EventDatagram();

    private FabricContext context;

    static {
        // Runs once when the class loads, before any instance is created, and registers the
        // constructors of the completion event and of a mail event under their event ids with the
        // shared factory.
        EventDatagramFactory.getInstance().register(SchedulerCompletionEvent.EVENT_ID, SchedulerCompletionEvent::new);
        EventDatagramFactory.getInstance().register("event.Scheduler.Email", () -> new MailEvent("event.Scheduler.Email"));
    }

    //----------------------------------
    // Life cycle, as the node runs it.
    //----------------------------------

    public final void start(FabricContext context) throws Exception {
        // The context is stored first, since init and open may call getContext, and the event and
        // user methods read this field; start is final, so that order holds in every subclass.
        this.context = context;
        init();
        open();
    }

    public final void stop() {
        // stop only runs destroy; subscriptions made through this class end when what they
        // returned is closed, not here.
        destroy();
    }

    protected void init() throws Exception {
    }

    protected abstract void open();

    protected void destroy() {
    }

    protected abstract void recover() throws Exception;

    protected abstract SchedulerState getState();

    /**
     * The scheduler as the given session's user sees it.
     */
    protected abstract Scheduler getScheduler(String session);

    /**
     * Saves the component's settings with the node; this node keeps them in memory.
     */
    protected void update() {
    }

    protected FabricContext getContext() {
        return context;
    }

    @Override
    public String getName() {
        return "Scheduler";
    }

    @Override
    public String getType() {
        return "SCHEDULER";
    }

    protected FabricComponent getComponent() {
        return this;
    }

    //----------------------------------
    // Time windows.
    //----------------------------------

    protected void addTimeWindow(TimeWindow timeWindow) throws SchedulerException {
        checkTimeWindow(timeWindow);
        doAddTimeWindow(timeWindow);
    }

    protected void removeTimeWindow(String timeWindowName) throws SchedulerException {
        // doRemoveTimeWindow returns false when no window has the name, which becomes error 6004.
        if (!doRemoveTimeWindow(timeWindowName)) {
            throw new SchedulerException(6004, "Time Window [" + timeWindowName + "] does not exist.");
        }
    }

    protected void setTimeWindow(TimeWindow timeWindow) throws SchedulerException {
        checkTimeWindow(timeWindow);
        // Validation comes first, so an invalid window is refused with 6004 or 6007 even when its
        // name does not exist.
        if (!doSetTimeWindow(timeWindow)) {
            throw new SchedulerException(6004, "Time Window [" + timeWindow.getName() + "] does not exist.");
        }
    }

    private static void checkTimeWindow(TimeWindow timeWindow) throws SchedulerException {
        if (timeWindow == null || timeWindow.getName() == null) {
            throw new SchedulerException(6004, "Time Window or its name is null.");
        }
        // Order is checked only when both ends are set; before is strict, so a window whose end
        // equals its start passes.
        if (timeWindow.getStartTime() != null && timeWindow.getEndTime() != null
                && timeWindow.getEndTime().before(timeWindow.getStartTime())) {
            throw new SchedulerException(6007, "Time Window [" + timeWindow.getName() + "] ends before it starts.");
        }
    }

    protected abstract void doAddTimeWindow(TimeWindow timeWindow) throws SchedulerException;

    protected abstract boolean doRemoveTimeWindow(String timeWindowName) throws SchedulerException;

    protected abstract boolean doSetTimeWindow(TimeWindow timeWindow) throws SchedulerException;

    protected abstract Map<String, TimeWindow> getTimeWindowsMap();

    protected abstract void synchronizeTimeWindowsInSysplex(Map<String, TimeWindow> timeWindowMap, boolean addOnly)
            throws SchedulerException;

    protected abstract void synchronizeTimeWindowsInNode(Map<String, TimeWindow> timeWindowMap) throws SchedulerException;

    //----------------------------------
    // Operations.
    //----------------------------------

    /**
     * The operation of this node's operation layer ({@link RuntimeContext}) that runs the command.
     */
    protected Operation<?> getDSLOperation(String dsl) throws SchedulerException {
        // Looks the command up on the node's singleton context, not on the context given to start.
        Operation<?> operation = RuntimeContext.getInstance().getOperation(dsl);
        if (operation == null) {
            throw new SchedulerException(6151, "No operation on this node for '" + dsl + "'.");
        }
        return operation;
    }

    /**
     * Runs the statements of a script, one a line, on this node's operation layer in a local
     * management session of the user; a statement that fails or answers not OK fails the script.
     */
    public void executeDSL(String script, String user) throws Exception {
        // The session is named after the component, "Scheduler", and carries the given user.
        MFSession session = new LocalMFSession(getName(), user);
        // Splits on LF or CRLF line ends and skips blank lines; a statement is passed on
        // untrimmed, while the error message shows it trimmed. Statements run in order, and the
        // first failure stops the script with the earlier ones already done.
        for (String statement : script.split("\\r?\\n")) {
            if (!statement.trim().isEmpty()) {
                SLResponse response = RuntimeContext.getInstance().execute(statement, session, 0);
                if (!response.isOK()) {
                    throw new SchedulerException(6151, "'" + statement.trim() + "' failed: " + response.getText());
                }
            }
        }
    }

    protected void checkSemanticType(String type, Object value) throws SchedulerException {
        // Only a null value is rejected; the type name appears only in the message.
        if (value == null) {
            throw new SchedulerException(6004, "Value of " + type + " is null.");
        }
    }

    //----------------------------------
    // Events.
    //----------------------------------

    protected void raiseEvent(EventDatagram event, EventScope scope) throws Exception {
        context.raise(event, scope);
    }

    protected void raiseAdvisory(AdvisoryEvent advisory, EventScope scope) {
        context.raise(advisory, scope);
    }

    /**
     * The node reports a component's failure in its log.
     */
    protected void raiseException(Exception exception, EventScope scope) {
        // Passes only the exception's message text to the log.
        Trace.logError(this, exception.getMessage());
    }

    protected void raiseAcknowledgement(AcknowledgementEvent event, EventScope scope) throws Exception {
        context.raise(event, scope);
    }

    /**
     * Raises the request and waits at most timeout milliseconds (0 or less: until it comes) for
     * the acknowledgement with the request's correlation id; null when none came.
     */
    protected AcknowledgementEvent raiseRequest(SchedulerEvent event, EventScope scope, long timeout) throws Exception {
        BlockingQueue<AcknowledgementEvent> answer = new LinkedBlockingQueue<>();
        // Subscribes before raising, so an acknowledgement that arrives while raise is still
        // running is not missed; a request without a correlation id matches no acknowledgement.
        FabricContext.Subscription subscription = context.subscribe(
                e -> e instanceof AcknowledgementEvent && event.getCorrelationId() != null
                        && event.getCorrelationId().equals(e.getCorrelationId()),
                e -> answer.offer((AcknowledgementEvent) e));
        try {
            context.raise(event, scope);
            // With timeout 500, poll waits up to 500 ms and returns null if nothing arrived; with
            // 0, take waits without limit. The finally cancels the subscription on every path,
            // including an interrupt.
            return timeout > 0 ? answer.poll(timeout, TimeUnit.MILLISECONDS) : answer.take();
        }
        finally {
            subscription.cancel();
        }
    }

    protected EventConsumer createEventConsumer(String name, FabricEventListener listener, String eventPattern,
            String contentPath, EventScope scope) throws Exception {
        return subscribe(name, listener, eventPattern, null);
    }

    protected EventConsumer createEventAsyncConsumer(String name, FabricEventListener listener, String eventPattern,
            String contentPath, EventScope scope) throws Exception {
        // A single-thread executor per consumer keeps the listener's calls in arrival order and
        // off the raising thread.
        return subscribe(name, listener, eventPattern, Executors.newSingleThreadExecutor());
    }

    /**
     * The events whose id matches the pattern ('*' for any run of characters) go to the listener,
     * in the raising thread or, with an executor, one after another in the executor's.
     */
    private EventConsumer subscribe(String name, FabricEventListener listener, String eventPattern,
            ExecutorService executor) {
        // Pattern.quote makes the whole pattern literal, and each '*' closes the quote, inserts .*
        // and reopens it; for example "event.Scheduler.*" becomes \Qevent.Scheduler.\E.*\Q\E,
        // which matches "event.Scheduler.Email" and treats the dots as literal dots.
        Pattern pattern = Pattern.compile(Pattern.quote(eventPattern).replace("*", "\\E.*\\Q"));
        // matches requires the whole event id to fit, and events without an id are ignored.
        FabricContext.Subscription subscription = context.subscribe(
                e -> e.getEventId() != null && pattern.matcher(e.getEventId()).matches(),
                e -> {
                    if (executor != null) {
                        executor.execute(() -> listener.onEvent(e));
                    }
                    else {
                        listener.onEvent(e);
                    }
                });
        return new EventConsumer() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void close() {
                subscription.cancel();
                if (executor != null) {
                    // shutdown lets tasks already queued finish but accepts no new ones.
                    executor.shutdown();
                }
            }
        };
    }

    /**
     * Events reach the consumer in this node directly, so there is no sink flow to complete.
     */
    protected void completeSinkEventFlow(EventConsumer eventConsumer, EventTaskTrigger eventTaskTrigger) {
    }

    /**
     * The completion events raised for the task list, in arrival order.
     */
    protected EventReceiver createCompletionEventReceiver(TaskList taskList) throws SchedulerException {
        String listName = taskList.getName();
        BlockingQueue<EventDatagram> queue = new LinkedBlockingQueue<>();
        // The comparison is listName.equals, so a completion event with a null list name is
        // skipped.
        FabricContext.Subscription subscription = context.subscribe(
                e -> e instanceof SchedulerCompletionEvent
                        && listName.equals(((SchedulerCompletionEvent) e).getListName()),
                queue::add);
        return new EventReceiver() {
            private volatile boolean closed;

            @Override
            public EventDatagram receive(long timeout) throws Exception {
                // poll returns null on timeout, so a null result means either that no event came
                // in time or that the receiver was closed.
                return unwrap(queue.poll(timeout, TimeUnit.MILLISECONDS));
            }

            @Override
            public EventDatagram receive() throws Exception {
                return unwrap(queue.take());
            }

            private EventDatagram unwrap(EventDatagram event) {
                return event == CLOSED ? null : event;
            }

            @Override
            public void close() {
                // The flag makes a second close do nothing, so only one marker is added to the
                // queue.
                if (!closed) {
                    closed = true;
                    subscription.cancel();
                    queue.add(CLOSED);
                }
            }
        };
    }

    //----------------------------------
    // Users and owners.
    //----------------------------------

    protected User getUser(String session) throws SchedulerException {
        ComponentOwner owner = context.getSecurityContext().getOwner(session);
        // Fails with 6002 when the owner is null or is any owner that is not a User.
        if (!(owner instanceof User)) {
            throw new SchedulerException(6002, "User '" + session + "' does not exist.");
        }
        return (User) owner;
    }

    protected boolean existsUser(String session) {
        return context.getSecurityContext().getOwner(session) instanceof User;
    }

    protected ComponentOwner getOwner(String ownerName) throws SchedulerException {
        // Unlike getUser, this accepts any kind of owner; only null fails.
        ComponentOwner owner = context.getSecurityContext().getOwner(ownerName);
        if (owner == null) {
            throw new SchedulerException(6002, "User or Group '" + ownerName + "' does not exist.");
        }
        return owner;
    }

    protected static void throwInsufficientRights(String message) throws SchedulerException {
        throw new SchedulerException(6003, message);
    }
}
