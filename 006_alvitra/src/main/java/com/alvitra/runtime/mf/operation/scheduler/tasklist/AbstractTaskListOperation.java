/*
 * Supplies the shared syntax building, name completion and task lookup that task list operations
 * on the scheduler use. Syntax helpers register a '<action> TASKLIST' action with a TSKL alias,
 * task actions and a TO modifier, and each name parameter carries a completion adviser that
 * filters task lists by state. Task completion advisers pull the task list name out of the partly
 * typed script with static text scanners, fetch that list from the scheduler and filter its tasks.
 * Lookup methods resolve a task from a parsed statement and can then step to its exception task.
 * Static formatters render windows, weights, resume states and script presence for describe
 * output.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.lib.utils.Pair;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.runtime.mf.operation.AtNodeOrAtDomainModifier;
import com.alvitra.sdo.NamedObject;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.ActionTask;
import com.alvitra.sef.scheduler.ExceptionTask;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.Task;
import com.alvitra.sef.scheduler.TaskExecution;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.scheduler.TaskListExecution;
import com.alvitra.sef.scheduler.TaskListState;
import com.alvitra.sef.scheduler.TaskState;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.AbstractDSLOperation;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.OperationTag;
import com.alvitra.slex.lang.completion.CompletionAdviser;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.AbstractParameter;
import com.alvitra.slex.lang.parameter.IdentifierParameter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Base class for TaskList operations.
 *
 */
@SuppressWarnings("WeakerAccess")
abstract class AbstractTaskListOperation extends AbstractSchedulerOperation {

	/**
	 * Keyword that the default task list name getter looks for as a whole word just before the
	 * name.
	 */
	protected static final String TO = "to";
	protected static final String TO_TASKLIST = "to tasklist";
	protected static final String TO_TSKL = "to tskl";

	@Override
	protected void createDSLSyntax(String name) {
		super.createDSLSyntax(name);
		syntax.addTag(OperationTag.tasklist);
		
		syntax.setInitialVersion("3.8 Build 4");
		syntax.setStatus("Current. Enhancements to existing syntax planned.");
	}

	/**
	 * Registers '<action> TASKLIST' with the alias '<action> TSKL', so ALTER gives 'ALTER
	 * TASKLIST' and 'ALTER TSKL'. It returns the name parameter so callers can swap its completion
	 * adviser. By default that adviser comes from createTaskListNameParameter and offers only
	 * disabled lists.
	 */
	protected IdentifierParameter setAction(String action) {
		IdentifierParameter taskListNameParameter = createTaskListNameParameter();
		syntax.setAction(action + " TASKLIST").setAlias(action + " TSKL").addActionParameter(taskListNameParameter);
		return taskListNameParameter;
	}
	
	/**
	 * Replaces the default disabled-only adviser with one that offers lists in the given states;
	 * when no states are passed, the adviser gets an empty array.
	 */
	protected void setAction(String action, TaskListState... states) {
		setAction(action).setCompletionAdviser(new TaskListNameCompletionAdviser(states));
	}
	
	/**
	 * Task actions get no TSKL alias, and their single full-name parameter completes only tasks in
	 * taskStates within lists in taskListStates.
	 */
	protected void setTaskAction(String action, List<TaskListState> taskListStates, List<TaskState> taskStates) {
		syntax.setAction(action + " TASK").addActionParameter(new FullTaskNameParameter(taskListStates, taskStates));
	}

	/**
	 * Completion actions accept lists that are running or have a running task, and tasks that are
	 * running or waiting for acknowledgement or completion.
	 */
	protected void setCompleteTaskAction(String action) {
		setTaskAction(action,
				Arrays.asList(new TaskListState[] {TaskListState.RUNNING, TaskListState.TASK_RUNNING}),
				Arrays.asList(new TaskState[] {TaskState.RUNNING, TaskState.WAITING_ACK, TaskState.WAITING_COMPLETION}));
	}

	protected void addToTaskListModifier() {
		addToModifier(createTaskListNameParameter());
	}

	@Override
	protected IdentifierParameter createTaskListNameParameter() {
		return createTaskListNameParameter(new TaskListNameCompletionAdviser(TaskListState.DISABLED));
	}

	protected IdentifierParameter createTaskListNameParameter(CompletionAdviser<RuntimeContext> completionAdviser) {
		return new IdentifierParameter("TaskListName").setCompletionAdviser(completionAdviser);
	}

	protected void addToModifier(AbstractParameter taskList) {
		syntax.addModifier(new Modifier("TO").addParameter(taskList).setSyntaxHintSpace());
	}

	/**
	 * Completes task names for a list whose name is taken from the script. The getter returns a
	 * pair of list name and, where known, task name. That pair is handed to doGetCompletions so
	 * that subclasses can leave out the current task.
	 */
	protected class TaskNameCompletionAdviser extends AbstractDSLOperation.AbstractCompletionAdviser<RuntimeContext> {
		private Function<String, Pair<String, String>> taskListNameGetter;

		protected TaskNameCompletionAdviser() {
			this(null);
		}

		protected TaskNameCompletionAdviser(Function<String, Pair<String, String>> taskListNameGetter) {
			// A null getter falls back to reading the word after the standalone keyword 'to', with
			// no task name in the pair.
			if (taskListNameGetter == null) {
				this.taskListNameGetter = this::getTaskListNameFromScript;
			} else {
				this.taskListNameGetter = taskListNameGetter;
			}
		}

		@Override
		protected List<String> doGetCompletions(String processedScript, MFSession session) {
			Pair<String, String> taskListName = taskListNameGetter.apply(processedScript);
			if (taskListName != null) {
				// The inner class reaches the scheduler through the enclosing operation's
				// callable.
				TaskList taskList = AbstractTaskListOperation.this.callable.getScheduler().getTaskList(taskListName.first);
				if (taskList != null) {
					return doGetCompletions(taskList, taskListName);
				}
			}
			// Yields null rather than an empty list when the getter gives no pair or the scheduler
			// has no list by that name.
			return null;
		}

		/**
		 * Base behaviour ignores fullName and offers every task the list reports.
		 */
		protected List<String> doGetCompletions(TaskList taskList, Pair<String, String> fullName) {
			return taskList.listTasks();
		}

		/**
		 * Example: 'add task T1 to List1 x' yields ('List1', null). Without a standalone 'to', the
		 * read starts at the script end, so the name is empty.
		 */
		protected Pair<String, String> getTaskListNameFromScript(String script) {
			return new Pair<>(doGetTaskListNameFromScript(script, getIndexOfTaskListNameFromScript(script, TO)), null);
		}
	}

	/**
	 * Reads the word after the whole-word prefix and splits it on dots. With the prefix 'to
	 * tasklist', 'x to tasklist L1.T2' gives ('L1', 'T2'), while a bare 'L1' gives null.
	 */
	protected static Pair<String, String> getFullTaskListNameFromScript(String script, String prefix) {
		return extractTaskListName(doGetTaskListNameFromScript(script, getIndexOfTaskListNameFromScript(script, prefix)));
	}

	/**
	 * The prefix is matched case-insensitively at its first occurrence as whole words. Whitespace
	 * after it is skipped, so the name starts at the next non-blank character. When the prefix is
	 * absent, the end of the script is returned.
	 */
	private static int getIndexOfTaskListNameFromScript(String script, String prefix) {
		String lcScript = script.toLowerCase();
		int index = lcScript.indexOf(prefix);
		while (index >= 0) {
			// A hit counts only when whitespace or a string edge sits on both sides, so 'to'
			// inside 'total' or 'into' is skipped.
			int iEnd = index + prefix.length();
			if ((index == 0 || Character.isWhitespace(lcScript.charAt(index - 1)))
					&& (iEnd == lcScript.length() || Character.isWhitespace(lcScript.charAt(iEnd)))) {
				return skipWhitespaces(lcScript, iEnd);
			}
			// Searches again from one past the rejected hit, so the next occurrence is still
			// tried.
			index = lcScript.indexOf(prefix, index + 1);
		}
		return script.length();
	}

	private static Pair<String, String> extractTaskListName(String fullName) {
		// Splits on literal dots. Two or three parts give (first, second) and any third part is
		// dropped, so 'L.T.Exception' gives ('L', 'T'). One part, or four or more, give null.
		String[] tokens = fullName.split("\\.");
		return tokens.length == 2 || tokens.length == 3 ? new Pair<>(tokens[0], tokens[1]) : null;
	}

	private static String doGetTaskListNameFromScript(String script, int iStart) {
		// Scans from iStart up to the next whitespace or the script end; when iStart equals the
		// length, the substring is empty.
		int iEnd = iStart;
		while (iEnd < script.length() && !Character.isWhitespace(script.charAt(iEnd))) {
			iEnd++;
		}
		return script.substring(iStart, iEnd);
	}

	private static int skipWhitespaces(String script, int index) {
		// Returns the first non-whitespace index at or after index, or the length when only
		// whitespace remains.
		while (index < script.length() && Character.isWhitespace(script.charAt(index))) { index++; }
		return index;
	}

	/**
	 * Offers tasks for an exec role, skipping three kinds: tasks whose rule set name equals
	 * fullName.second, tasks with an after-task link, and tasks that a rule set of the list
	 * already uses as its exec task. A null second element excludes nothing by rule set name.
	 */
	protected class ExecTaskNameCompletionAdviser extends TaskNameCompletionAdviser {
		protected ExecTaskNameCompletionAdviser(Function<String, Pair<String, String>> taskListNameGetter) {
			super(taskListNameGetter);
		}

		@Override
		protected List<String> doGetCompletions(TaskList taskList, Pair<String, String> fullName) {
			return taskList.getTasks().stream()
					.filter(task ->
						(task.getRuleSet() == null || !task.getRuleSet().getName().equals(fullName.second)) &&
						(task.getAfterTaskOID() == null && taskList.getRuleSetByExecTask(task.getOID()) == null)
					)
					.map(NamedObject::getName)
					.collect(Collectors.toList());
		}
	}
	
	/**
	 * The implicit super call installs the default 'to' getter. This adviser offers tasks that
	 * belong to no rule set and have no task chained after them.
	 */
	protected class OnTaskNameCompletionAdviser extends TaskNameCompletionAdviser {
		protected OnTaskNameCompletionAdviser() {	
		}
		
		@Override
		protected List<String> doGetCompletions(TaskList taskList, Pair<String, String> fullName) {
			return taskList.getTasks().stream()
					.filter(task -> task.getRuleSet() == null && !taskList.existsNextTaskAfter(task.getOID()))
					.map(NamedObject::getName)
					.collect(Collectors.toList());
		}
	}

	/**
	 * Offers possible predecessors: every task except the one named by fullName.second that has no
	 * task chained after it yet.
	 */
	protected class AfterTaskNameCompletionAdviser extends TaskNameCompletionAdviser {
		protected AfterTaskNameCompletionAdviser(Function<String, Pair<String, String>> taskListNameGetter) {
			super(taskListNameGetter);
		}

		@Override
		protected List<String> doGetCompletions(TaskList taskList, Pair<String, String> fullName) {
			return taskList.getTasks().stream()
					.filter(task -> !task.getName().equals(fullName.second) && !taskList.existsNextTaskAfter(task.getOID()))
					.map(NamedObject::getName)
					.collect(Collectors.toList());
		}
	}

	/**
	 * Creates the parameter with no completion adviser.
	 */
	protected IdentifierParameter createTaskNameParameter() {
		return createTaskNameParameter(null);
	}

	protected IdentifierParameter createTaskNameParameter(TaskNameCompletionAdviser completionAdviser) {
		return createTaskNameParameter("TaskName", completionAdviser);
	}

	protected IdentifierParameter createTaskNameParameter(String name, TaskNameCompletionAdviser completionAdviser) {
		return new IdentifierParameter(name).setCompletionAdviser(completionAdviser);
	}
	
	/**
	 * Resolves the list from the statement first, then goes through the TaskList overload, which
	 * applies the exception suffix handling.
	 */
	protected Task lookupTask(Scheduler scheduler, Definition definition) throws Exception {
		return lookupTask(lookupTaskList(scheduler, definition.statement), definition);
	}

	protected Task lookupTask(TaskList taskList, Definition definition) throws Exception {
		return lookupTask(taskList, definition.statement);
	}
	
	/**
	 * An ExceptionTask result, such as the list's exception task picked by the name 'Exception',
	 * is returned as is and skips the suffix check. Any other task goes through
	 * processExceptionTask.
	 */
	protected Task lookupTask(Scheduler scheduler, DSLStatement statement) throws Exception {
		Task task = doLookupTask(scheduler, statement);
		if (task instanceof ExceptionTask) {
			return task;
		} else {
			return processExceptionTask(task, statement);
		}
	}
	
	/**
	 * Unlike the scheduler overload, every result, including the list's exception task, goes
	 * through processExceptionTask.
	 */
	protected Task lookupTask(TaskList taskList, DSLStatement statement) throws Exception {
		Task task = doLookupTask(taskList, statement);
		return processExceptionTask(task, statement);
	}

	protected Task doLookupTask(Scheduler scheduler, DSLStatement statement) throws Exception {
		return doLookupTask(lookupTaskList(scheduler, statement), statement);
	}

	protected Task doLookupTask(TaskList taskList, DSLStatement statement) throws Exception {
		// The name 'Exception', matched with exact case, selects the list's exception task instead
		// of a named task.
		if (getTaskName(statement).equals("Exception")) {
			return taskList.getExceptionTask();
		}
		Task result = taskList.getTask(getTaskName(statement));
		if (result == null) {
			throw new Exception("Task not found.");
		}
		return result;
	}
	
	/**
	 * With no exception item in the statement, the task comes back unchanged. An item equal to
	 * 'Exception' in any case steps to the task's exception task and fails if it has none. Any
	 * other item is a parsing error.
	 */
	protected Task processExceptionTask(Task task, DSLStatement statement) throws Exception {
		if (hasExceptionTaskName(statement)) {
			String exceptionTaskName = getExceptionTaskName(statement);
			if (exceptionTaskName.equalsIgnoreCase("Exception")) {
				ExceptionTask exceptionTask = task.getExceptionTask();
				if (exceptionTask == null) {
					throw new Exception("Exception not found for Task '" + task.getName() + "'.");
				}
				return exceptionTask;
			} else {
				throw new ParsingException(getSyntaxErrorMessage("Invalid item after &lt;TaskName&gt; parameter. Only 'Exception' allowed."));
			}
		}
		return task;
	}
	
	/**
	 * Reads the task name from the named parameter instead of the default one, and includes that
	 * name in the not-found message.
	 */
	protected Task lookupTask(TaskList taskList, Definition definition, String taskNameParameter) throws Exception {
		String name = getTaskName(definition.statement, taskNameParameter);
		Task result = taskList.getTask(name);
		if (result == null) {
			throw new Exception("Task '" + name + "' not found.");
		}
		return result;
	}

	/**
	 * Acts only when an Owner parameter is present. It goes through the scheduler using the list
	 * name in the statement, not through a TaskList object.
	 */
	protected void setOwner(Scheduler scheduler, Definition definition) throws Exception {
		if (definition.statement.existsParameter("Owner")) {
			scheduler.setTaskListOwner(
					getTaskListName(definition.statement),
					definition.statement.getParameter("Owner").getValue()
			);
		}
	}
	
	protected static String formatTaskWindow(Task task) {
		return formatTaskWindow(task.getTaskWindow(), task.getTaskWindowUnit());
	}
	
	protected static String formatTaskWindow(TaskExecution taskExecution) {
		return formatTaskWindow(taskExecution.getTaskWindow(), taskExecution.getTaskWindowUnit());
	}
	
	/**
	 * Task windows share the general interval formatter.
	 */
	protected static String formatTaskWindow(long taskWindow, TimeUnit taskWindowUnit) {
		return formatInterval(taskWindow, taskWindowUnit);
	}
	
	protected static String formatWeight(Task task) {
		return formatWeight(task.getWeight(), false);
	}
	
	/**
	 * A zero weight shows 'system' unless showNull is set. Other weights are truncated to a whole
	 * percent, so 37.9 gives '37%', and with showNull a zero gives '0%'.
	 */
	protected static String formatWeight(double weight, boolean showNull) {
		return weight == 0 && !showNull ? "system" : doFormatWeight(weight);
	}
	
	private static String doFormatWeight(double weight) {
		return "" + (int)weight + "%";
	}

	/**
	 * Needs the EXEC modifier, because definition.exec is built only when it is present. An
	 * unknown execution id raises 'Execution not found.'.
	 */
	protected static TaskListExecution getExecution(Scheduler scheduler, AbstractDescribeDefinition definition) throws Exception {
		TaskListExecution result = scheduler.getExecution(getTaskListName(definition.statement), definition.exec.eid);
		if (result == null) {
			throw new Exception("Execution not found.");
		}
		return result;
	}
	
	/**
	 * '[*]' when resumption is enabled totally; otherwise the string form of the listed resumption
	 * states.
	 */
	protected static String getResumeOn(Task task) {
		return task.isResumptionEnabledTotally() ? "[*]" : task.listResumptionStates().toString();
	}
	
	/**
	 * Gives 'Yes' for an action task with a non-empty script and 'Empty' for an empty one. It
	 * gives 'No' for a null script or any task that is not an action task.
	 */
	protected static String formatRplScript(Task task) {
		if (task instanceof ActionTask) {
			String rpl = ((ActionTask)task).getScript();
			if (rpl != null) {
				return rpl.isEmpty() ? "Empty" : "Yes";
			}
		}
		return "No";
	}

	/**
	 * Column order is Name, Value, Resolved Value.
	 */
	protected static RowMetaData createResultDescriptorProperties() {
		RowMetaData result = new RowMetaData();
		addColumn(result, "Name");
		addColumn(result, "Value");
		addColumn(result, "Resolved Value");
		return result;
	}
	
	protected static RowMetaData createResultDescriptorTags() {
		RowMetaData result = new RowMetaData();
		addColumn(result, "Tag");
		return result;		
	}

	/**
	 * Holds the describe flags, read once from the statement; each is true only when its modifier
	 * is present.
	 */
	protected static class AbstractDescribeDefinition extends Definition {
		boolean description;
		boolean metadata;
		boolean properties;
		boolean tags;
		ExecDefinition exec;
		String nodeName;

		AbstractDescribeDefinition(AbstractSchedulerOperation operation, DSLStatement statement) throws ParsingException {
			super(operation.getName(), statement);
			description = statement.existsModifier("DESCRIPTION");
			metadata = statement.existsModifier("METADATA");
			properties = statement.existsModifier("PROPERTIES");
			tags = statement.existsModifier("TAGS");
			nodeName = AtNodeOrAtDomainModifier.getValue(statement);
			// exec stays null without the EXEC modifier.
			if (statement.existsModifier("EXEC")) {
				exec = new ExecDefinition(operation, statement);
			}
		}
	}

}
