/*
 * Runs a scheduler task list as a command-line operation. The constructor builds the command
 * syntax from the subclass hooks, and convertDslToSl wraps a parsed statement in a scheduler
 * Definition. invokeLocal either runs the subclass doInvoke in the caller's thread (WITH WAIT) or
 * starts a background thread and returns at once. ExecutionListenerImpl turns scheduler callbacks
 * into indented text messages on the session, optionally with the total progress. Every message
 * sent through this class is followed by a 10 ms pause.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.lib.utils.StringUtils;
import com.alvitra.runtime.mf.operation.AtNodeOrAtDomainModifier;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.PseudoSLResponse;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.moderator.FabricNodeReference;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.ActionTask;
import com.alvitra.sef.scheduler.ExecutionListener;
import com.alvitra.sef.scheduler.ExecutionMode;
import com.alvitra.sef.scheduler.Task;
import com.alvitra.sef.scheduler.TaskExecution;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.scheduler.TaskListExecution;
import com.alvitra.sef.scheduler.TaskType;
import com.alvitra.sef.utils.Utils;
import com.alvitra.slex.AbstractMFSession;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.DataspaceVariableReferenceParameter;
import com.alvitra.slex.lang.parameter.DateParameter;

import java.util.Date;
import java.util.stream.Collectors;

abstract class AbstractExecOperation extends AbstractTaskListOperation
{
	/**
	 * The abstract hooks run from this constructor, so they run before any subclass field
	 * initializers and must not depend on subclass instance state.
	 */
	protected AbstractExecOperation(String operationName)
	{
		super();
		// Called first; every later step in this constructor goes through this.syntax.
		createDSLSyntax(operationName);
		setAction();
		this.syntax.addModifier(new Modifier("METASET", false)
				.addParameter(new DataspaceVariableReferenceParameter("Metaset")).setSyntaxHintSpace());
		// Overridable so a subclass can change or drop the UNTIL modifier; getUntilDescription
		// supplies the matching help line and should be changed with it.
		addUntilModifier();
		this.syntax.addModifier(new AtNodeOrAtDomainModifier());
		// The name "WithWait" is the key that invokeLocal checks with existsModifier.
		this.syntax.addModifier(new Modifier("WITH WAIT", false).setName("WithWait"));
		this.syntax.setDescription(doGetDescription());
		// The help text is assembled from fixed lines plus getUntilDescription and
		// doGetTimeFormat, so overriding those hooks changes this text too.
		this.syntax.setSyntaxDescription("Optional parameters:\n\n" +
				"   metaset   - Metaset (set of key-value pairs) that is accessible by Task List and its Tasks during execution.\n" +
				getUntilDescription() +
				"   at node   - Executes this command in the specified node.\n" +
				"   at domain - Executes this command in all nodes of Sysplex.\n" +
				"   with wait - Performs this operation in blocking mode (waits until completion or reply timeout expiration).\n" +
				"               This option is intended for use in scripts." + doGetTimeFormat());
		this.syntax.setExamples(doGetExamples());
	}

	protected abstract void setAction();

	protected void addUntilModifier()
	{
		// The parameter name "Time" is what getUntilTime looks up, and its value must match
		// SCHEDULER_DATE_FORMAT.
		this.syntax.addModifier(new Modifier("UNTIL", false)
				.addParameter(new DateParameter("Time", SCHEDULER_DATE_FORMAT)));
	}

	protected abstract String doGetDescription();

	protected String getUntilDescription()
	{
		return "   until     - Time until the execution must be completed.\n";
	}

	protected abstract String doGetExamples();

	protected String doGetTimeFormat()
	{
		// The two leading newlines leave a blank line between the time-format text and the last
		// option line of the help text.
		return getTimeFormat("\n\n");
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement dslStatement) throws ParsingException
	{
		// The Definition keeps the original DSL statement, which the invoke methods read back
		// through definition.statement after casting.
		return new AbstractSchedulerOperation.Definition(getName(), dslStatement);
	}

	@Override
	protected SLResponse doInvoke(SLStatement slStatement, MFSession session, long timeout) throws Exception
	{
		AbstractSchedulerOperation.Definition definition = (AbstractSchedulerOperation.Definition)slStatement;
		// The at-node/at-domain value taken from the statement is passed on so invoke can decide
		// where the operation runs.
		return invoke(AtNodeOrAtDomainModifier.getValue(definition.statement), slStatement, session, timeout, true, false);
	}

	@Override
	public SLResponse invokeLocal(FabricNodeReference node, SLStatement slStatement, AbstractMFSession session, long timeout) throws Exception
	{
		AbstractSchedulerOperation.Definition definition = (AbstractSchedulerOperation.Definition)slStatement;
		// The static type of definition is Definition, so this call resolves to the abstract
		// doInvoke overload that the subclass implements, not to the SLStatement overload above.
		if (definition.statement.existsModifier("WithWait"))
			return doInvoke(definition, session, timeout);
		// Without WITH WAIT the operation runs asynchronously in a separate thread
		FabricThreadManager.getInstance().createThread(getThreadName(), getThreadDescription(), () -> {
			// Execution starts half a second after the thread is started.
			Utils.sleep(500);
			try
			{
				doInvoke(definition, session, timeout);
				// A null message is sent after a successful run; processError also ends with a
				// null message, so both outcomes end the same way.
				raiseSLMessage(null, session);
			}
			catch (Throwable e)
			{
				// Any Throwable, including Errors, is caught and reported on the session, so a
				// failure in the background thread still produces output.
				processError(e, session);
			}
		}).start();
		// The caller gets this placeholder right away; the actual results reach the session only
		// as messages from the thread.
		return new PseudoSLResponse();
	}

	protected abstract String getThreadName();

	protected abstract String getThreadDescription();

	protected abstract SLResponse doInvoke(AbstractSchedulerOperation.Definition definition, MFSession session, long timeout) throws Exception;

	/**
	 * Returns null when no UNTIL value was given; a value that parseDate rejects raises its
	 * exception to the caller.
	 */
	protected Date getUntilTime(AbstractSchedulerOperation.Definition definition) throws Exception
	{
		return definition.statement.existsParameter("Time") ? parseDate(definition.statement.getParameter("Time").getValue()) : null;
	}

	/**
	 * An inner class, so every message goes through the outer raiseSLMessage and gets its pause.
	 * withProgress decides whether completion lines show the list's total progress.
	 */
	protected class ExecutionListenerImpl implements ExecutionListener
	{
		private MFSession session;
		private boolean withProgress;

		protected ExecutionListenerImpl(MFSession session, boolean withProgress)
		{
			this.session = session;
			this.withProgress = withProgress;
		}

		@Override
		public void onTaskListStarted(TaskList taskList, TaskListExecution execution)
		{
			raiseSLMessage("\nExecuting " + taskListName(taskList) + (isUnordered(execution) ? " (Unordered)" : "") + "...\n", this.session);
		}
		@Override
		public void onTaskListWaiting(TaskList taskList, TaskListExecution execution)
		{
			// Produces one line per task execution, each labelled "Inconsequential"; if there are
			// no executions, only the trailing newline is sent.
			String waitingDescription = execution.getTaskExecutions().stream()
					.map(TaskExecution::getTaskName)
					.map(name -> "\n   Inconsequential " + taskName(name) + " waiting for user completion...")
					.collect(Collectors.joining());
			raiseSLMessage(waitingDescription + "\n", this.session);
		}
		@Override
		public void onTaskListCompleted(TaskList taskList, TaskListExecution execution)
		{
			onTaskList(taskList, execution, "completed");
		}
		@Override
		public void onTaskListFailed(TaskList taskList, TaskListExecution execution)
		{
			onTaskList(taskList, execution, "failed");
		}
		@Override
		public void onTaskListExpired(TaskList taskList, TaskListExecution execution)
		{
			onTaskList(taskList, execution, "expired");
		}
		@Override
		public void onTaskListInterrupted(TaskList taskList, TaskListExecution execution)
		{
			onTaskList(taskList, execution, "interrupted");
		}
		@Override
		public void onTaskExecutionStarted(Task task, TaskListExecution execution)
		{
			// Uses three spaces for auto-complete executions and six otherwise; onTaskExecution
			// indents the matching result line three spaces deeper.
			String indent = execution.isAutoComplete() ? "   " : "      ";
			raiseSLMessage("\n" + indent + "Executing " + taskFullName(task, execution, false) + "...\n", this.session);
		}
		@Override
		public void onTaskExecutionCompleted(Task task, TaskListExecution execution)
		{
			// The label depends on the task's own auto-complete flag, not on the execution's flag.
			onTaskExecution(task, execution, task.isAutoComplete() ? "autocompleted" : "completed", true);
		}
		@Override
		public void onTaskExecutionExpired(Task task, TaskListExecution execution)
		{
			onTaskExecution(task, execution, "expired", true);
		}
		@Override
		public void onTaskExecutionFailed(Task task, TaskListExecution execution)
		{
			onTaskExecution(task, execution, "failed", true);
		}
		@Override
		public void onTaskExecutionInterrupted(Task task, TaskListExecution execution)
		{
			onTaskExecution(task, execution, "interrupted", true);
		}
		@Override
		public void onTaskWaiting(Task task, TaskListExecution execution)
		{
			// The trailing newline is left out for an unordered full run because onTaskCompletion
			// starts that case with its own newline. The other case starts at an indent with no
			// newline, so it needs one here.
			raiseSLMessage("\n   " + taskFullName(task, execution, true) +
					" waiting for user completion..." + (isUnorderedFullRun(execution) ? "" : "\n"), this.session);
		}
		@Override
		public void onTaskCompleted(Task task, TaskListExecution execution)
		{
			onTaskCompletion(task, execution, "user completed");
		}
		@Override
		public void onTaskFailed(Task task, TaskListExecution execution)
		{
			onTaskCompletion(task, execution, "failed");
		}
		@Override
		public void onTaskExpiredIncomplete(Task task, TaskListExecution execution)
		{
			onTaskCompletion(task, execution, "expired incomplete");
		}
		@Override
		public void onTaskInterruptedIncomplete(Task task, TaskListExecution execution)
		{
			onTaskCompletion(task, execution, "interrupted incomplete");
		}
		@Override
		public void onTaskUndone(Task task, TaskListExecution execution)
		{
			onTaskCompletion(task, execution, "undone");
		}
		@Override
		public void onExceptionTaskStarted(Task task, TaskListExecution execution)
		{
			// No trailing newline, so the outcome text from the matching onExceptionTask callback
			// continues on the same line.
			raiseSLMessage("\n      Executing error handler for " + taskFullName(task, execution, false) + "...", this.session);
		}
		@Override
		public void onExceptionTaskCompleted(Task task, TaskListExecution execution)
		{
			onTaskExecution(task, execution, "completed", false);
		}
		@Override
		public void onExceptionTaskExpired(Task task, TaskListExecution execution)
		{
			onTaskExecution(task, execution, "expired", false);
		}
		@Override
		public void onExceptionTaskFailed(Task task, TaskListExecution execution)
		{
			onTaskExecution(task, execution, "failed", false);
		}
		@Override
		public void onExceptionTaskInterrupted(Task task, TaskListExecution execution)
		{
			onTaskExecution(task, execution, "interrupted", false);
		}
		@Override
		public void onRuleSetError(Task task, TaskListExecution execution)
		{
			// Sends the task execution's own error text on the error channel instead of a status
			// line.
			AbstractExecOperation.this.raiseSLMessageError(task.getExecution().getErrorMessage(), this.session);
		}

		private void onTaskList(TaskList taskList, TaskListExecution execution, String suffix)
		{
			raiseSLMessage("\n" + taskListName(taskList) + " " + suffix + ".\n", this.session);
		}
		private void onTaskExecution(Task task, TaskListExecution execution, String suffix, boolean isMainExecution)
		{
			String indent = execution.isAutoComplete() ? "      " : "         ";

			// For example, suffix "expired" with progress enabled and a main execution gives "
			// ... Expired (Total Progress …).\n", with the value from formatWeight.
			raiseSLMessage(indent + "... " + StringUtils.toCapitalized(suffix) + formatTotalProgress(execution, isMainExecution), this.session);
		}
		private void onTaskCompletion(Task task, TaskListExecution execution, String taskStatus)
		{
			// Progress is shown for every task except action tasks that have a script.
			boolean showProgress = (task.getType() != TaskType.ACTION) || !((ActionTask)task).hasScript();

			// An unordered full run prints a full line naming the task. Every other run prints a
			// short "... Status" line that continues the earlier waiting line.
			if (isUnorderedFullRun(execution))
				raiseSLMessage("\n   " + taskFullName(task, execution, true) +
						" " + taskStatus + formatTotalProgress(execution, showProgress), this.session);
			else
				raiseSLMessage("      ... " + StringUtils.toCapitalized(taskStatus) + formatTotalProgress(execution, showProgress), this.session);
		}
		private String formatTotalProgress(TaskListExecution execution, boolean isMainExecution)
		{
			// Progress is added only when both the listener's withProgress and the caller's flag
			// are true; otherwise the line just ends with ".\n".
			return this.withProgress && isMainExecution ? " (Total Progress " + formatWeight(execution.getTotalProgress(), true) + ").\n" : ".\n";
		}
		private String taskListName(TaskList taskList)
		{
			return "Task List '" + taskList.getName() + "'";
		}
		private String taskFullName(Task task, TaskListExecution execution, boolean isCapitalized)
		{
			// The type prefix appears only in full runs. In TASK_DIRECT mode, "Executing Task 'A'"
			// has no prefix, while an ordered full run gives "Executing consequential Task 'A'".
			return (isFullRun(execution) ? taskType(execution, isCapitalized) + " " : "") + taskName(task);
		}
		private String taskType(TaskListExecution execution, boolean isCapitalized)
		{
			String result = isUnordered(execution) ? "inconsequential" : "consequential";
			// The capitalized form is used where the name begins a message line, such as in
			// waiting and completion lines.
			return isCapitalized ? StringUtils.toCapitalized(result) : result;
		}
		private String taskName(Task task)
		{
			return taskName (task.getName());
		}
		private String taskName(String taskName)
		{
			return "Task '" + taskName + "'";
		}
		private boolean isUnordered(TaskListExecution execution)
		{
			return execution.isUnordered();
		}
		private boolean isUnorderedFullRun(TaskListExecution execution)
		{
			return isUnordered(execution) && isFullRun(execution);
		}
		private boolean isFullRun(TaskListExecution execution)
		{
			// Every mode other than TASK_DIRECT counts as a full run.
			return execution.getExecutionMode() != ExecutionMode.TASK_DIRECT;
		}
	}

	@Override
	protected void raiseSLMessage(String message, MFSession session)
	{
		super.raiseSLMessage(message, session);
		// Every message, including those from the listener, is followed by a 10 ms pause before
		// the caller goes on.
		Utils.sleep (10);
	}

	@Override
	protected void raiseSLMessageError(String message, MFSession session)
	{
		super.raiseSLMessageError(message, session);
		Utils.sleep (10);
	}

	protected void processError(Throwable e, MFSession session)
	{
		// Exception text is formatted with continuation lines indented by seven spaces, and the
		// null message then ends the output as a successful run does.
		raiseSLMessageError(Utils.formatException(e, "\n       "), session);
		raiseSLMessage(null, session);
	}
}
