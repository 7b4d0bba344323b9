/*
 * Parses and runs the statement that adds an action task to a task list. The constructor builds
 * the syntax through overridable hooks for the action, modifiers, descriptions and example, so a
 * subclass with another TaskType can replace parts of it. convertDslToSl checks the LIKE form
 * before the generic conversion. doInvoke then looks up the list, requires it to be disabled,
 * creates the task (fresh or copied), applies the description, task window and script, and hands
 * the list back to the scheduler. The task must exist before its settings are applied, and
 * updateTaskList runs last so the list it receives holds the finished task.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.ActionTask;
import com.alvitra.sef.scheduler.ExceptionTask;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.SchedulerException;
import com.alvitra.sef.scheduler.Task;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.scheduler.TaskListState;
import com.alvitra.sef.scheduler.TaskType;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.IdentifierParameter;
import com.alvitra.slex.lang.parameter.StringParameter;

/**
 * {@code add action task <TaskName> to <TaskListName> [like <List>.<Task>] [description '<text>']
 * [task window <N> <Unit>] [script '<statements>']}: adds a task to a disabled task list; the
 * task's statements run on the node when the list runs.
 */
public class AddActionTaskToListOperation extends AbstractModifyTaskListOperation {

	public static final String NAME = "add action task";

	/**
	 * Picks the entity word used in messages and help: EXCEPTION gives "exception task", and any
	 * other type gives "task".
	 */
	private final TaskType taskType;

	public AddActionTaskToListOperation() {
		this(NAME, TaskType.ACTION);
	}

	protected AddActionTaskToListOperation(String name, TaskType taskType) {
		// taskType is assigned first because the description hooks called below read it through
		// getEntity, and createDSLSyntax runs before every call that touches syntax.
		this.taskType = taskType;
		createDSLSyntax(name);
		addAction();
		addModifiers();
		syntax.setDescription(doGetDescription());
		syntax.setSyntaxDescription("Optional parameters:\n\n" + getMainParametersDescription("       ") + getMetadataDescription("       "));
		syntax.setExamples(getExamplePrefix());
	}

	protected void addAction() {
		// The task name is the action's own parameter, and TO with the list name is marked
		// required, as the second Modifier argument is in addScriptModifier.
		syntax.setAction(NAME.toUpperCase()).addActionParameter(createTaskNameParameter());
		syntax.addModifier(new Modifier("TO", true).addParameter(createTaskListNameParameter()).setSyntaxHintSpace());
	}

	protected void addModifiers() {
		addLikeModifier();
		addDescriptionModifier();
		addTaskWindowModifier();
		// SCRIPT is passed as not required here, because LIKE can supply the task's statements
		// instead.
		addScriptModifier(false);
	}

	/** "LIKE &lt;TaskListName&gt;.&lt;TaskName&gt;": a copy of that task. */
	protected void addLikeModifier() {
		syntax.addModifier(new Modifier("LIKE").addParameter(new IdentifierParameter("LikeTask")));
	}

	protected void addScriptModifier(boolean required) {
		syntax.addModifier(new Modifier("SCRIPT", required).addParameter(new StringParameter("Script")));
	}

	/** "ENCRYPT": the script kept encrypted. */
	protected void addEncryptModifier() {
		syntax.addModifier(new Modifier("ENCRYPT"));
	}

	@Override
	protected String getEntity() {
		return taskType == TaskType.EXCEPTION ? "exception task" : "task";
	}

	@Override
	protected String getMainParametersDescription(String tab) {
		return "   description" + tab + " - Description of the " + getEntity() + ".\n" +
				getTaskWindowDescription(tab) +
				getSpecificParametersDescription(tab);
	}

	protected String getSpecificParametersDescription(String tab) {
		// Supplies the LIKE and SCRIPT help lines, which getMainParametersDescription appends
		// after the description and task window lines.
		return "   like       " + tab + " - <TaskListName>.<TaskName> of the task to copy.\n" +
				"   script     " + tab + " - Statements run on the node when the task runs.\n";
	}

	protected String doGetDescription() {
		return "Adds a new Action Task to a specified Task List. The Task List must be in a disabled state.";
	}

	protected String getExamplePrefix() {
		return NAME + " Load to TestList script 'describe scheduler'";
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement dslStatement) throws ParsingException {
		// LIKE must split on dots into exactly two parts. 'Nightly.Load' passes, while 'Load' (one
		// part) or 'Nightly.Load.Exception' (three parts) is refused before any scheduler work.
		if (dslStatement.existsParameter("LikeTask") && dslStatement.getParameter("LikeTask").getValue().split("\\.").length != 2) {
			throw new ParsingException(getSyntaxErrorMessage("LIKE takes <TaskListName>.<TaskName>."));
		}
		return super.convertDslToSl(dslStatement);
	}

	@Override
	protected SLResponse doInvoke(SLStatement slStatement, MFSession session, long timeout) throws Exception {
		AbstractSchedulerOperation.Definition definition = (AbstractSchedulerOperation.Definition) slStatement;
		Scheduler scheduler = getScheduler(session);
		// The list named in the statement is resolved, and the change is refused with code 6151
		// unless the list is disabled.
		TaskList taskList = lookupTaskList(scheduler, definition);
		if (taskList.getState() != TaskListState.DISABLED) {
			throw new SchedulerException(6151, "Task List [" + taskList.getName() + "] is not disabled.");
		}
		// checkParameters is an empty hook here. It runs after the state check and before the task
		// is created, so a subclass can refuse the statement before the list gains a task.
		checkParameters(definition.statement, taskList);
		Task task = addTask(taskList, definition.statement, session);
		setDescription(task, definition);
		setTaskWindow(task, definition);
		setOtherParameters(task, definition);
		scheduler.updateTaskList(taskList);
		return new SLResponse();
	}

	protected void checkParameters(DSLStatement statement, TaskList taskList) throws Exception {
	}

	protected Task addTask(TaskList taskList, DSLStatement statement, MFSession session) throws SchedulerException {
		// With LIKE, like[0] is the source list and like[1] the source task, so 'Nightly.Load'
		// copies task Load of list Nightly under the new name. Without LIKE, a new action task is
		// added, and its script is set later by setOtherParameters.
		String[] like = getLikeTask(statement);
		return like != null ? taskList.addActionTask(getTaskName(statement), like[0], like[1])
				: taskList.addActionTask(getTaskName(statement));
	}

	/** The exception task of the task named, or with none the list's own. */
	protected ExceptionTask addExceptionTask(TaskList taskList, DSLStatement statement, MFSession session) throws SchedulerException {
		String[] like = getLikeTask(statement);
		// Without LIKE, the script text is passed when the exception task is created, while
		// setScript only writes scripts of ActionTask instances.
		return like != null ? taskList.addExceptionTask(getTaskName(statement), like[0], like[1])
				: taskList.addExceptionTask(getTaskName(statement), statement.getParameter("Script").getValue());
	}

	private static String[] getLikeTask(DSLStatement statement) {
		// Returns null when LIKE is absent. Callers index [0] and [1], relying on the two-part
		// check in convertDslToSl.
		return statement.existsParameter("LikeTask") ? statement.getParameter("LikeTask").getValue().split("\\.") : null;
	}

	protected boolean isScriptMissed(DSLStatement statement) {
		// True only when neither SCRIPT nor LIKE is given.
		return !statement.existsParameter("Script") && !statement.existsParameter("LikeTask");
	}

	protected void throwScriptMissedException(DSLStatement statement) throws ParsingException {
		throw new ParsingException(getSyntaxErrorMessage("SCRIPT or LIKE must be given for the " + getEntity() + "."));
	}

	protected void setDescription(Task task, Definition definition) {
		if (definition.statement.existsParameter("Description")) {
			task.setDescription(definition.statement.getParameter("Description").getValue());
		}
	}

	protected void setTaskWindow(Task task, Definition definition) throws Exception {
		if (definition.statement.existsParameter("TaskWindow")) {
			// The amount and the unit are both read from the one TaskWindow parameter. When it is
			// absent, the task keeps whatever window it was created with.
			task.setTaskWindow(getLong(definition, "TaskWindow"));
			task.setTaskWindowUnit(getUnit(definition, "TaskWindow"));
		}
	}

	protected void setOtherParameters(Task task, Definition definition) throws Exception {
		// Dispatches on the runtime type to the ExceptionTask overload, which a subclass can
		// override; as shown, both routes end in setScript.
		if (task instanceof ExceptionTask) {
			setOtherParameters((ExceptionTask) task, definition);
		} else {
			setScript(task, definition);
		}
	}

	protected void setOtherParameters(ExceptionTask task, Definition definition) throws Exception {
		setScript(task, definition);
	}

	/** An action task's script; an exception task has its script from when it was added. */
	protected void setScript(Task task, Definition definition) throws Exception {
		// For tasks that are not ActionTask instances, or when SCRIPT is absent, nothing is
		// written, so a script set at creation stays.
		if (task instanceof ActionTask && definition.statement.existsParameter("Script")) {
			((ActionTask) task).setScript(definition.statement.getParameter("Script").getValue());
		}
	}

	/** This node's scheduler keeps its scripts as they are given. */
	protected void setEncrypted(Task task, Definition definition) throws Exception {
		// Any ENCRYPT modifier fails the statement with code 6151.
		if (definition.statement.existsModifier("ENCRYPT")) {
			throw new SchedulerException(6151, "Scripts are not encrypted by this node's scheduler.");
		}
	}
}
