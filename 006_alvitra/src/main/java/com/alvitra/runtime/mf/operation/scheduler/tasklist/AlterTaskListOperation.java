/*
 * Implements 'ALTER TASKLIST', with the alias TSKL, for a task list in the disabled state. The
 * constructor registers every optional modifier and the help text. convertDslToSl runs a parameter
 * presence check before the base conversion. doInvoke looks up the list, applies each modifier in
 * a fixed order to the fetched TaskList and hands it back to the scheduler in one update. The
 * owner is the one change made through the scheduler directly, before that update.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.scheduler.TaskListState;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.Modifier;

public class AlterTaskListOperation extends AbstractModifyTaskListOperation {

	public static final String NAME = "alter tasklist";

	public AlterTaskListOperation() {
		createDSLSyntax(NAME);
		// Name completion offers only disabled lists.
		setAction("ALTER", TaskListState.DISABLED);
		addNameModifier();
		addOwnerModifier();
		
		addDescriptionModifier();
		addTaskListWindowModifier();
		addTaskDelayModifier();
		addRetentionIntervalModifier();
		
		addClearRemovePropertiesModifier();
		addPropertiesModifier(true);

		addClearRemoveTagsModifier();
		addTagsModifier(true);
		
		addMetasetModifier();
		addMetadataModifier();
		
		addAutoCompleteModifier(false);
		addUnorderedModifier(false);
		addTransactedModifier(false);

		addEventScopeModifier();
		addModelModifier();
		
		syntax.setDescription("Alters a specified Task List. The Task List must be in a disabled state.");
		syntax.setSyntaxDescription(
			"Optional parameters:\n\n" +
			"   name               - New name of the Task List.\n" +
			"   owner              - Owner (user or group) of the Task List.\n" +
			getMainParametersDescription("       ") + 
			getMetasetDescription("       ") + 
			getMetadataDescription("       "));
		syntax.setExamples(
			NAME + " Test name Test1\n" +
			NAME + " Test description 'Test list.' put properties (name1 = 'value1') clear tags\n" +
			NAME + " Test task window 60 seconds resume on (failed)\n" +
			NAME + " Test retention interval 10 days\n" +
			NAME + " Test clear properties remove tags ('tags1') add tags ('tag2','tag3')\n" +
			NAME + " Test time window 3 minutes\n" +
			NAME + " Test autocomplete\n" +
			NAME + " Test ordered\n" + 
			NAME + " Test transacted"
		);
	}

	@Override
	protected void addMetasetModifier() {
		// The choice lets a statement carry either CLEAR METASET or SET METASET followed by a
		// metaset name.
		syntax.addModifier(new ChoiceModifier(false).
				addModifier(new Modifier("CLEAR METASET")).
				addModifier(new Modifier("SET METASET").addParameter(createMetasetNameParameterWithAdviser()))
		);
	}

	@Override
	protected String getResumeOnDescription(String tab) {
		return "";
	}

	@Override
	protected String getAutocompleteDescription() {
		return 	"   [no] autocomplete  - Indicates if the Tasks should be executed in autocomplete mode or not.\n" +
		"                        No autocomplete means "+ doGetAutocompleteDescription();
	}
	
	@Override
	protected String getUnorderedDescription() {
		return "   ordered            - Indicates that the Tasks are chained and will be executed in a predefined order.\n" +
			   super.getUnorderedDescription();
	}
	
	@Override
	protected String getTransactedDescription() {
		return "   [no] transacted    - Indicates if the RPL scripts all of Action Tasks should be executed in transacted mode or not.\n" +
		"                        Transacted means "+ doGetTransactedDescription();
	}

	@Override
	protected String getPropertiesDescription(String tab) {
		return getPropertiesDescriptionForAlter(tab);
	}
	
	@Override
	protected String getTagsDescription(String tab) {
		return getTagsDescriptionForAlter(tab);
	}
	
	@Override
	protected String getMetasetDescription(String tab) {
		return super.getMetasetDescription(tab) + "\n" +
			   tab + "                    set   - Sets the specified metaset to the Task List.\n" +
			   tab + "                    clear - Removes an existing metaset from the Task List.";
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement dslStatement) throws ParsingException {
		// The presence check runs before the base conversion builds the definition.
		checkParametersPresence(dslStatement);
		
		return super.convertDslToSl(dslStatement);
	}
	
	@Override
	protected SLResponse doInvoke(SLStatement slStatement, MFSession session, long timeout) throws Exception {
		// The statement that reaches doInvoke is the Definition built during conversion, hence the
		// cast.
		AbstractSchedulerOperation.Definition definition = (AbstractSchedulerOperation.Definition)slStatement;
		
		Scheduler scheduler = getScheduler(session);
		
		TaskList taskList = lookupTaskList(scheduler, definition);
		// The owner is set through the scheduler by the name in the statement, before setName
		// renames the fetched list.
		setOwner(scheduler, definition);
		setName(taskList, definition);
		setDescription(taskList, definition);

		setTaskListWindow(taskList, definition);
		setTaskDelay(taskList, definition);
		setRetentionInterval(taskList, definition);
		
		// For both properties and tags the order is clear, then remove, then put or add. Values
		// added in the same statement are therefore applied after any clear or removal.
		clearProperties(taskList, definition);
		removeProperties(taskList, definition);
		setProperties(taskList, definition);

		clearTags(taskList, definition);
		removeTags(taskList, definition);
		addTags(taskList, definition);
		
		setMetaset(taskList, definition);
		setMetadata(taskList, definition);
		
		setAutoComplete(taskList, definition);
		setUnordered(taskList, definition);
		setTransacted(taskList, definition);

		setEventScope(taskList, definition);
		
		setModel(taskList, definition);

		// All changes above to the fetched TaskList are handed to the scheduler in this single
		// call.
		scheduler.updateTaskList(taskList);
		
		return new SLResponse();
	}

	@Override
	protected void setMetaset(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsModifier("CLEAR METASET")) {
			taskList.setMetaset(null);
		} else {
			super.setMetaset(taskList, definition);
		}
	}

}
