package com.alvitra.sef.scheduler;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dispatcher.AbstractOperation;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;

import com.alvitra.lib.selector.SelectorExpression;
import com.alvitra.lib.selector.SelectorFormatException;
import com.alvitra.lib.selector.parser.SelectorParser;
import com.alvitra.lib.utils.SQLType;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.rowset.MetaDataException;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sef.moderator.FabricNodeReference;
import com.alvitra.slex.AbstractMFSession;
import com.alvitra.slex.lang.completion.CompletionAdviser;
import com.alvitra.slex.lang.modifier.AbstractModifier;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.CompoundModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.AbstractParameter;
import com.alvitra.slex.lang.parameter.DateParameter;
import com.alvitra.slex.lang.parameter.IdentifierParameter;
import com.alvitra.slex.lang.parameter.StringParameter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Base of the scheduler's operations: they run on the scheduler of the node
 * ({@link RuntimeContext#getScheduler()}) as the session's user sees it, once the scheduler is
 * ready; and the execution time format they and the task list's log share.
 */
public abstract class AbstractSchedulerOperation extends AbstractOperation<RuntimeContext> {
    private static final String EXEC_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /** The format of the times given in the scheduler's commands. */
    protected static final String SCHEDULER_DATE_FORMAT = EXEC_TIME_FORMAT;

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
        return callable.getScheduler(session.getOwnerName());
    }

    /** Offers the names of the node's metasets. */
    public static class MetasetNameCompletionAdviser implements CompletionAdviser {
        @Override
        public List<String> advise(String prefix) {
            return startingWith(nodeScheduler().listMetasets(), prefix);
        }
    }

    /** Offers the names of the node's task lists: with states given, of those in one of them. */
    public static class TaskListNameCompletionAdviser implements CompletionAdviser<RuntimeContext> {
        private final List<TaskListState> states;

        public TaskListNameCompletionAdviser(TaskListState... states) {
            this.states = Arrays.asList(states);
        }

        @Override
        public List<String> advise(String prefix) {
            Scheduler scheduler = nodeScheduler();
            return startingWith(scheduler.listTaskLists().stream()
                    .filter(name -> states.isEmpty() || states.contains(scheduler.getTaskList(name).getState()))
                    .collect(Collectors.toList()), prefix);
        }
    }

    /** The node's scheduler as the node's user sees it. */
    private static Scheduler nodeScheduler() {
        return RuntimeContext.getInstance().getScheduler();
    }

    private static List<String> startingWith(List<String> names, String prefix) {
        return names.stream().filter(name -> name.startsWith(prefix)).sorted().collect(Collectors.toList());
    }

    //----------------------------------
    // The node a command runs on.
    //----------------------------------

    /**
     * Runs the statement on the node it names: this one (no name, its own name, or the domain,
     * whose only node it is here), by {@link #invokeLocal}; another node is refused.
     *
     * @param local whether the node the command is given on is itself one to run on
     * @param parallel whether the nodes of a domain run it at once
     */
    public SLResponse invoke(String nodeName, SLStatement statement, MFSession session, long timeout, boolean local, boolean parallel) throws Exception {
        if (nodeName != null && !nodeName.equals("*") && !nodeName.equalsIgnoreCase(callable.getName())) {
            throw new SchedulerException(6151, "Node " + nodeName + " is not in this domain: the domain has only node " + callable.getName() + ".");
        }
        return invokeLocal(new FabricNodeReference(callable.getName()), statement, (AbstractMFSession) session, timeout);
    }

    /** Runs the statement on this node. */
    public SLResponse invokeLocal(FabricNodeReference node, SLStatement statement, AbstractMFSession session, long timeout) throws Exception {
        throw new UnsupportedOperationException(getSyntax().getName() + " does not run on a node by name.");
    }

    //----------------------------------
    // Parameters and modifiers of the scheduler's commands.
    //----------------------------------

    protected static IdentifierParameter createJobNameParameterWithAdviser() {
        return new IdentifierParameter("JobName").setCompletionAdviser(prefix -> startingWith(nodeScheduler().listJobs(), prefix));
    }

    protected static IdentifierParameter createTaskListNameParameterWithAdviser() {
        return new IdentifierParameter("TaskListName").setCompletionAdviser(new TaskListNameCompletionAdviser());
    }

    protected IdentifierParameter createTaskListNameParameter() {
        return createTaskListNameParameterWithAdviser();
    }

    protected static IdentifierParameter createMetasetNameParameterWithAdviser() {
        return new IdentifierParameter("MetasetName").setCompletionAdviser(new MetasetNameCompletionAdviser());
    }

    protected static IdentifierParameter createTriggerNameParameterWithAdviser() {
        return new IdentifierParameter("TriggerName").setCompletionAdviser(prefix -> startingWith(
                nodeScheduler().getTriggers().stream().map(EventTaskTrigger::getName).collect(Collectors.toList()), prefix));
    }

    /** "LIKE '&lt;Pattern&gt;'", its pattern kept under the given name. */
    protected static AbstractModifier createLikeModifierWithUniqueName(String parameterName, boolean required) {
        return new Modifier("LIKE", required).addParameter(new StringParameter(parameterName));
    }

    protected static String getLikeParameterValue(DSLStatement statement, String parameterName) {
        return statement.getParameter(parameterName).getValue();
    }

    /** A like pattern as a regular expression: * or % any text, ? or _ one character, the rest as it is. */
    protected static Pattern compileExtendedPattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '*' || c == '%' ? ".*" : c == '?' || c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    protected static String getLikeModifierDescription(String tab, String newLine) {
        return tab + "Pattern of like - * or % stands for any text, ? or _ for one character; case is ignored." + newLine;
    }

    /** "[FROM '&lt;FromTime&gt;'] [TO '&lt;ToTime&gt;']", the times kept as prefix + "FromTime" / "ToTime". */
    protected static AbstractModifier createFromToModifier(String prefix) {
        return new CompoundModifier(false)
                .addModifier(new Modifier("FROM", false).addParameter(new StringParameter(prefix + "FromTime")))
                .addModifier(new Modifier("TO", false).addParameter(new StringParameter(prefix + "ToTime")));
    }

    /** "WHERE (&lt;Condition&gt;)", the condition (selector syntax over completion facets) kept as prefix + "Condition". */
    protected static AbstractModifier createWhereModifier(String prefix) {
        return new Modifier("WHERE", false).addParameter(new ConditionParameter(prefix + "Condition"));
    }

    /**
     * "EXEC [{ ID &lt;ExecId&gt; | LAST [{ &lt;N&gt; | * [FROM ..] [TO ..] }] [WHERE (&lt;Condition&gt;)] }]":
     * the executions of a task list.
     *
     * @param withId whether an execution may be named by its id
     * @param required whether the command must give it
     */
    protected static AbstractModifier createExecModifier(boolean withId, boolean required) {
        ChoiceModifier which = new ChoiceModifier(false);
        which.addModifier(new Modifier("ID", false).addParameter(new StringParameter("ExecId")));
        which.addModifier(new CompoundModifier(false)
                .addModifier(new Modifier("LAST", true))
                .addModifier(new ChoiceModifier(false)
                        .addModifier(new CountModifier("ExecLastCount"))
                        .addModifier(new CompoundModifier(false)
                                .addModifier(new Modifier("*", true).setName("ExecLastAll"))
                                .addModifier(createFromToModifier("Exec"))))
                .addModifier(createWhereModifier("Exec")));
        return new CompoundModifier(required)
                .addModifier(new Modifier("EXEC", true))
                .addModifier(which);
    }

    /** A date given in a command: "yyyy-MM-dd HH:mm:ss[.SSS]" or "yyyy-MM-dd". */
    protected static Date parseDate(String text) throws ParsingException {
        for (String format : new String[] {EXEC_TIME_FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format);
                parser.setLenient(false);
                return DateParameter.parseWhole(parser, text);
            } catch (java.text.ParseException ignored) {
                // the next format
            }
        }
        throw new ParsingException("'" + text + "' is not a time: yyyy-MM-dd HH:mm:ss.SSS.");
    }

    protected static ScheduledJob lookupJob(Scheduler scheduler, DSLStatement statement) throws SchedulerException {
        String name = statement.getParameter("JobName").getValue();
        ScheduledJob job = scheduler.getJob(name);
        if (job == null) {
            throw new SchedulerException(6004, "Job [" + name + "] does not exist.");
        }
        return job;
    }

    protected static String getTaskListName(DSLStatement statement) {
        return statement.getParameter("TaskListName").getValue();
    }

    protected static String getTaskName(DSLStatement statement) {
        return getTaskName(statement, "TaskName");
    }

    protected static String getTaskName(DSLStatement statement, String parameterName) {
        return statement.getParameter(parameterName).getValue();
    }

    /** Whether an item follows the task name of &lt;TaskListName&gt;.&lt;TaskName&gt;. */
    protected static boolean hasExceptionTaskName(DSLStatement statement) {
        return statement.existsParameter("ExceptionTaskName");
    }

    protected static String getExceptionTaskName(DSLStatement statement) {
        return statement.getParameter("ExceptionTaskName").getValue();
    }

    /** "60 seconds"; no interval (0) as "infinite". */
    protected static String formatInterval(long interval, TimeUnit unit) {
        return interval == 0 ? "infinite" : interval + " " + (unit != null ? unit : TimeUnit.SECONDS).name().toLowerCase();
    }

    /** The times' format, after the text given. */
    protected static String getTimeFormat(String prefix) {
        return prefix + "Time format: '" + SCHEDULER_DATE_FORMAT + "'.";
    }

    /** A message of a running command to its session's console; null ends the command's messages. */
    protected void raiseSLMessage(String message, MFSession session) {
        if (message != null) {
            System.out.print(message);
        }
    }

    protected void raiseSLMessageError(String message, MFSession session) {
        System.out.println("ERROR: " + message);
    }

    protected static TaskList lookupTaskList(Scheduler scheduler, DSLStatement statement) throws SchedulerException {
        String name = getTaskListName(statement);
        TaskList taskList = scheduler.getTaskList(name);
        if (taskList == null) {
            throw new SchedulerException(6004, "Task List [" + name + "] does not exist.");
        }
        return taskList;
    }

    protected static Metaset lookupMetaset(Scheduler scheduler, DSLStatement statement) throws SchedulerException {
        String name = statement.getParameter("MetasetName").getValue();
        Metaset metaset = scheduler.getMetaset(name);
        if (metaset == null) {
            throw new SchedulerException(6004, "Metaset [" + name + "] does not exist.");
        }
        return metaset;
    }

    protected EventTaskTrigger getTrigger(DSLStatement statement) throws SchedulerException {
        String name = statement.getParameter("TriggerName").getValue();
        EventTaskTrigger trigger = nodeScheduler().getTrigger(name);
        if (trigger == null) {
            throw new SchedulerException(6004, "Trigger [" + name + "] does not exist.");
        }
        return trigger;
    }

    /** The executions whose tasks' completion facets match the condition (all with none). */
    protected static List<TaskListExecution> filterByTaskFacets(List<TaskListExecution> executions, SelectorExpression condition) {
        return SchedulerImpl.filterByTaskFacets(executions, condition);
    }

    /** The executions of all task lists, by task list id, in the definition's time span, filtered by its condition. */
    protected static Map<UUID, List<TaskListExecution>> getAllExecutions(Scheduler scheduler, ExecDefinition exec) throws SchedulerException {
        Map<UUID, List<TaskListExecution>> result = new HashMap<>();
        for (Map.Entry<UUID, List<TaskListExecution>> entry : scheduler.getAllExecutions(exec.fromTime, exec.toTime).entrySet()) {
            List<TaskListExecution> executions = filterByTaskFacets(entry.getValue(), exec.condition);
            if (!executions.isEmpty()) {
                result.put(entry.getKey(), executions);
            }
        }
        return result;
    }

    /** Adds a column of any object. */
    protected static void addGenericColumn(RowMetaData meta, String name) {
        try {
            meta.addColumn(name, SQLType.OBJECT, true);
        } catch (MetaDataException exception) {
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }
    }

    /**
     * The executions a command names: EXEC of a task list (its active one, ID, LAST [N | * with
     * FROM/TO], WHERE) or EXECS of all (FROM/TO, WHERE).
     */
    public static class ExecDefinition {
        public UUID eid;
        public boolean last;
        /** How many last executions; -1 for all (LAST *). */
        public int N = 1;
        public SelectorExpression condition;
        public Date fromTime;
        public Date toTime;

        public ExecDefinition(AbstractSchedulerOperation operation, DSLStatement statement) throws ParsingException {
            String prefix = statement.existsModifier("EXEC") ? "Exec" : "Execs";
            if (statement.existsParameter("ExecId")) {
                try {
                    eid = UUID.fromString(statement.getParameter("ExecId").getValue());
                } catch (IllegalArgumentException exception) {
                    throw new ParsingException("'" + statement.getParameter("ExecId").getValue() + "' is not an execution id.");
                }
            }
            last = statement.existsModifier("LAST");
            if (statement.existsParameter("ExecLastCount")) {
                N = Integer.parseInt(statement.getParameter("ExecLastCount").getValue());
            } else if (statement.existsModifier("ExecLastAll")) {
                N = -1;
            }
            if (statement.existsParameter(prefix + "FromTime")) {
                fromTime = parseDate(statement.getParameter(prefix + "FromTime").getValue());
            }
            if (statement.existsParameter(prefix + "ToTime")) {
                toTime = parseDate(statement.getParameter(prefix + "ToTime").getValue());
            }
            if (statement.existsParameter(prefix + "Condition")) {
                try {
                    condition = SelectorParser.parse(statement.getParameter(prefix + "Condition").getValue());
                } catch (SelectorFormatException exception) {
                    throw new ParsingException("Condition is not valid: " + exception.getMessage());
                }
            }
        }
    }

    /** A count: a word of digits; the modifier is not given when the word is none. */
    private static class CountModifier extends AbstractModifier {
        private final String name;

        CountModifier(String name) {
            this.name = name;
        }

        @Override
        public int parse(String[] words, int index, DSLStatement statement) {
            if (index < words.length && words[index].matches("\\d+")) {
                statement.putParameter(name, words[index]);
                return index + 1;
            }
            return index;
        }

        @Override
        public String match(String word) {
            return word.matches("\\d+") ? name : null;
        }

        @Override
        public String getSyntax() {
            return "<N>";
        }
    }

    /** A condition in parentheses, which may take several words: (a = 1 and b > 2). */
    private static class ConditionParameter extends AbstractParameter {

        ConditionParameter(String name) {
            super(name);
        }

        @Override
        public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
            StringBuilder text = new StringBuilder(words[index++]);
            while (depth(text) > 0 && index < words.length) {
                text.append(' ').append(words[index++]);
            }
            String condition = text.toString();
            if (!condition.startsWith("(") || !condition.endsWith(")") || depth(text) != 0) {
                throw new ParsingException(getName() + " must be given in parentheses: (<Condition>).");
            }
            statement.putParameter(getName(), condition.substring(1, condition.length() - 1).trim());
            return index;
        }

        private static int depth(CharSequence text) {
            int depth = 0;
            boolean quoted = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                quoted ^= c == '\'';
                depth += quoted ? 0 : c == '(' ? 1 : c == ')' ? -1 : 0;
            }
            return depth;
        }

        @Override
        public void check(String value) {
        }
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
