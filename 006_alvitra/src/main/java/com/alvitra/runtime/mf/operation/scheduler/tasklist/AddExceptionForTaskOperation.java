/*
 * Defines the 'ADD EXCEPTION FOR' statement, which adds an exception task either to a task list or
 * to one task in it. It reuses the parent's action task flow with the EXCEPTION type. The target
 * is a dot-joined list name with an optional task name, and its completion offers only lists and
 * tasks that have no exception task yet. Only the script presence check runs before the task is
 * created, and the script and the encryption flag are then set on it.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.lib.utils.StringUtils;
import com.alvitra.sef.scheduler.ExceptionTask;
import com.alvitra.sef.scheduler.SchedulerException;
import com.alvitra.sef.scheduler.Task;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.scheduler.TaskListState;
import com.alvitra.sef.scheduler.TaskType;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.CompoundParameter;
import com.alvitra.slex.lang.parameter.IdentifierParameter;

public class AddExceptionForTaskOperation extends AddActionTaskToListOperation {

	public static final String NAME = "add exception for";
	
	public AddExceptionForTaskOperation() {
		super(NAME, TaskType.EXCEPTION);
	}

	@Override
	protected void addAction() {
		syntax.setAction(NAME.toUpperCase()).addActionParameter(new FullTaskNameReducibleParameter());
	}

	private class FullTaskNameReducibleParameter extends CompoundParameter {
		FullTaskNameReducibleParameter() {
			setReverseOrder(true);
			// The list name is required and the task name optional, so both 'TestList' and
			// 'TestList.Task1' are valid targets.
			setParametersDelimiter('.');
			addParameter(createParameter("TaskListName", true));
			addParameter(createParameter("TaskName", false));
			setCompactSyntax("<TaskListName>[.<TaskName>]");
			// Completion covers disabled lists, hiding lists that already have an exception task
			// and tasks that already have one.
			setCompletionAdviser(new FullTaskNameCompletionAdviser(TaskListState.DISABLED) {
				@Override
				protected boolean checkTaskList(TaskList taskList) {
					return !taskList.existsExceptionTask();
				}
	
				@Override
				protected boolean checkTask(Task task) {
					return task.getExceptionTask() == null;
				}
			}.reducible());
		}

		private IdentifierParameter createParameter(String name, boolean required) {
			return new IdentifierParameter(name).setRequired(required);
		}
	}
	
	@Override
	protected void addModifiers() {
		addLikeModifier();
		addDescriptionModifier();
		addTaskWindowModifier();
		addScriptModifier(false);
		addEncryptModifier();
	}
	
	@Override
	protected String getMainParametersDescription(String tab) {
		return
			"   description" + tab+ " - " + StringUtils.toCapitalized(getEntity())  + " description that may contain formatting characters same as RPL documentation.\n" +
			getTaskWindowDescription(tab) +
			getSpecificParametersDescription(tab);
	}
	
	@Override
	protected String doGetDescription() {
		return "Adds a new Exception Task for a specified Task. The Task List must be in a disabled state.";
	}
	
	/**
	 * The empty strings drop the metadata, undo limit and model sections from the help text.
	 */
	@Override
	protected String getMetadataDescription(String tab) {
		return "";
	}
	
	@Override
	protected String getUndoLimitDescription() {
		return "";
	}
	
	@Override
	protected String getModelDescription() {
		return "";
	}
	
	@Override
	protected String getExamplePrefix() {
		return NAME + " task TestList\n" + 
			   NAME + " task TestList.Task1";		
	}
	
	@Override
	protected void checkParameters(DSLStatement statement, TaskList taskList) throws Exception {
		// The script presence check is the only check here; a missing script raises the parent's
		// script-missing error.
		if (isScriptMissed(statement)) {
			throwScriptMissedException(statement);
		}
	}
	
	@Override
	protected ExceptionTask addTask(TaskList taskList, DSLStatement statement, MFSession session) throws SchedulerException {
		return addExceptionTask(taskList, statement, session);
	}
	
	@SuppressWarnings("Duplicates")
	protected void setOtherParameters(ExceptionTask task, Definition definition) throws Exception {
		setScript(task, definition);
		setEncrypted(task, definition);
	}

}
