/*
 * Builds the syntax and help text that the create and alter task-list commands share, and applies
 * a parsed command to a TaskList. Each add…Modifier method registers keywords on the inherited
 * syntax under parameter, modifier or block names. The matching set…, clear… or remove… method
 * looks up that same name on the command's Definition. Renaming a name on only one side leaves its
 * setter silently doing nothing. Subclasses choose which modifiers to register during setup and
 * which setters to call once the task list has been looked up.
 */
package com.alvitra.runtime.mf.operation.scheduler.tasklist;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.SchedulerException;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.BlockModifier;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.IdentifierParameter;
import com.alvitra.slex.lang.parameter.LongParameter;
import com.alvitra.slex.lang.parameter.StringParameter;
import com.alvitra.slex.lang.parameter.TimeUnitParameter;

import java.util.concurrent.TimeUnit;

/**
 * Base of the commands that change a task list or its tasks: their modifiers, the descriptions of
 * those, and the setters that apply a command's values to the task list.
 */
abstract class AbstractModifyTaskListOperation extends AbstractTaskListOperation {

	//----------------------------------
	// Modifiers.
	//----------------------------------

	protected void addNameModifier() {
		// The new name is stored as "NewName" so it is not confused with the name of the task list
		// the command addresses; setName reads it.
		syntax.addModifier(new Modifier("NAME").addParameter(new IdentifierParameter("NewName")));
	}

	protected void addOwnerModifier() {
		syntax.addModifier(new Modifier("OWNER").addParameter(new IdentifierParameter("Owner")));
	}

	protected void addDescriptionModifier() {
		syntax.addModifier(new Modifier("DESCRIPTION").addParameter(new StringParameter("Description")));
	}

	protected void addTaskListWindowModifier() {
		// The name passed here is the one setTaskListWindow reads back, with its unit under
		// "TaskListWindowUnit".
		addIntervalModifier("TIME WINDOW", "TaskListWindow");
	}

	protected void addTaskWindowModifier() {
		addIntervalModifier("TASK WINDOW", "TaskWindow");
	}

	protected void addTaskDelayModifier() {
		// setTaskDelay turns this value and its unit into seconds before storing it.
		addIntervalModifier("TASK DELAY", "TaskDelay");
	}

	protected void addRetentionIntervalModifier() {
		// The retention interval keeps its number and unit apart, as the time window does, instead
		// of converting to seconds.
		addIntervalModifier("RETENTION INTERVAL", "RetentionInterval");
	}

	/** "&lt;KEYWORD&gt; &lt;N&gt; &lt;Unit&gt;", kept as name and name + "Unit". */
	private void addIntervalModifier(String keyword, String name) {
		// The unit parameter is named name + "Unit" (for example "TaskDelayUnit"), which getUnit
		// rebuilds from the same name.
		syntax.addModifier(new Modifier(keyword).addParameter(new LongParameter(name))
				.addParameter(new TimeUnitParameter().setName(name + "Unit")));
	}

	protected void addClearRemovePropertiesModifier() {
		// Clearing every property and removing named ones are alternatives; each element of the
		// REMOVE PROPERTIES block gives a "Name" that removeProperties reads.
		syntax.addModifier(new ChoiceModifier(false)
				.addModifier(new Modifier("CLEAR PROPERTIES"))
				.addModifier(new BlockModifier("REMOVE PROPERTIES", "RemoveProperties").addModifier(new Modifier().addParameter(new IdentifierParameter("Name")))));
	}

	protected void addPropertiesModifier(boolean alter) {
		// Creating and altering use different keywords but both store the block as "Properties",
		// so setProperties serves both commands; each element pairs a Name with its "= Value".
		syntax.addModifier(new BlockModifier(alter ? "PUT PROPERTIES" : "PROPERTIES", "Properties")
				.addModifier(new Modifier().addParameter(new IdentifierParameter("Name")))
				.addModifier(new Modifier("=").addParameter(new StringParameter("Value"))));
	}

	protected void addClearRemoveTagsModifier() {
		syntax.addModifier(new ChoiceModifier(false)
				.addModifier(new Modifier("CLEAR TAGS"))
				.addModifier(new BlockModifier("REMOVE TAGS", "RemoveTags").addModifier(new Modifier().addParameter(new StringParameter("Tag")))));
	}

	protected void addTagsModifier(boolean alter) {
		// "ADD TAGS" when altering and "TAGS" when creating both fill the "Tags" block that
		// addTags reads.
		syntax.addModifier(new BlockModifier(alter ? "ADD TAGS" : "TAGS", "Tags").addModifier(new Modifier().addParameter(new StringParameter("Tag"))));
	}

	protected void addMetasetModifier() {
		syntax.addModifier(new Modifier("METASET").addParameter(createMetasetNameParameterWithAdviser()));
	}

	protected void addMetadataModifier() {
		syntax.addModifier(new Modifier("METADATA").addParameter(new StringParameter("Metadata")));
	}

	/** Creating, only the keyword; altering, also its negation. */
	protected void addAutoCompleteModifier(boolean create) {
		addSwitchModifier("AUTOCOMPLETE", "NO AUTOCOMPLETE", create);
	}

	protected void addUnorderedModifier(boolean create) {
		addSwitchModifier("UNORDERED", "ORDERED", create);
	}

	protected void addTransactedModifier(boolean create) {
		addSwitchModifier("TRANSACTED", "NO TRANSACTED", create);
	}

	private void addSwitchModifier(String keyword, String negation, boolean create) {
		// Altering offers the keyword and its negation so a setter can tell "not given" from
		// "turned off". For example, NO AUTOCOMPLETE calls setAutoComplete(false), while giving
		// neither keyword leaves the flag unchanged.
		syntax.addModifier(create ? new Modifier(keyword) : new ChoiceModifier(false).addPossibleValues(keyword, negation));
	}

	protected void addEventScopeModifier() {
		syntax.addModifier(new Modifier("EVENT SCOPE").addParameter(new IdentifierParameter("EventScope")));
	}

	protected void addModelModifier() {
		syntax.addModifier(new Modifier("MODEL"));
	}

	//----------------------------------
	// Descriptions.
	//----------------------------------

	protected String getMainParametersDescription(String tab) {
		// The tab pads the short keywords so their dashes line up with fixed-width entries such as
		// "retention interval -". Subclasses change the wording by overriding the get…Description
		// methods this calls.
		return "   description" + tab + " - Description of the " + getEntity() + ".\n" +
				"   time window" + tab + " - Time the Task List's execution may take.\n" +
				"   task delay " + tab + " - Delay before each Task is started.\n" +
				"   retention interval - How long the executions are kept.\n" +
				getResumeOnDescription(tab) +
				getPropertiesDescription(tab) +
				getTagsDescription(tab) +
				getAutocompleteDescription() + "\n" +
				getUnorderedDescription() +
				getTransactedDescription() + "\n" +
				"   event scope" + tab + " - OBSERVABLE or GLOBAL.\n" +
				getModelDescription();
	}

	protected String getEntity() {
		// Overridden by subclasses so that the shared help text names their own entity.
		return "Task List";
	}

	protected String getTaskWindowDescription(String tab) {
		// Not part of getMainParametersDescription; a subclass adds it to its own help.
		return "   task window" + tab + " - Time the " + getEntity() + "'s execution may take.\n";
	}

	protected String getResumeOnDescription(String tab) {
		return "   resume on  " + tab + " - Task states the execution may be resumed on.\n";
	}

	protected String getPropertiesDescription(String tab) {
		return "   properties " + tab + " - Properties (name = 'value', ...).\n";
	}

	protected String getPropertiesDescriptionForAlter(String tab) {
		// The keyword column is padded by hand here, to the width of "retention interval".
		return "   put properties     - Properties to set (name = 'value', ...).\n" +
				"   clear properties   - Removes all the properties.\n" +
				"   remove properties  - Removes the properties named (name, ...).\n";
	}

	protected String getTagsDescription(String tab) {
		return "   tags       " + tab + " - Tags ('tag', ...).\n";
	}

	protected String getTagsDescriptionForAlter(String tab) {
		return "   add tags           - Tags to add ('tag', ...).\n" +
				"   clear tags         - Removes all the tags.\n" +
				"   remove tags        - Removes the tags given ('tag', ...).\n";
	}

	protected String getAutocompleteDescription() {
		return "   autocomplete       - Indicates that the Tasks should be executed in autocomplete mode.\n" +
				"                        Autocomplete means " + doGetAutocompleteDescription();
	}

	protected String doGetAutocompleteDescription() {
		return "the Tasks complete by themselves, without waiting for the user.";
	}

	protected String getUnorderedDescription() {
		return "   unordered          - Indicates that the Tasks are executed in no predefined order.\n";
	}

	protected String getTransactedDescription() {
		return "   transacted         - Indicates that the scripts of the Action Tasks are executed in transacted mode.\n" +
				"                        Transacted means " + doGetTransactedDescription();
	}

	protected String doGetTransactedDescription() {
		return "the scripts' changes are kept only if they all succeed.";
	}

	protected String getMetasetDescription(String tab) {
		// Ends without a newline, while getMetadataDescription begins with one, so the two join
		// into separate lines when placed one after the other.
		return "   metaset    " + tab + " - Metaset (set of key-value pairs) accessible by the Task List and its Tasks during execution.";
	}

	protected String getMetadataDescription(String tab) {
		return "\n   metadata   " + tab + " - Metadata of the " + getEntity() + ".\n";
	}

	protected String getUndoLimitDescription() {
		// Empty by default, so it adds nothing to the help unless a subclass overrides it.
		return "";
	}

	protected String getModelDescription() {
		return "   model              - Marks the Task List as a model.\n";
	}

	//----------------------------------
	// Conversion and checks.
	//----------------------------------

	@Override
	public SLStatement convertDslToSl(DSLStatement dslStatement) throws ParsingException {
		// Wraps the parsed statement with this operation's name; the setters below read their
		// values from definition.statement.
		return new AbstractSchedulerOperation.Definition(getName(), dslStatement);
	}

	/** Refuses a command that gives nothing to change. */
	protected void checkParametersPresence(DSLStatement statement) throws ParsingException {
		// A statement with no more than two values has nothing to change, so it is refused with
		// this operation's syntax error.
		if (statement.getValuesCount() <= 2) {
			throw new ParsingException(getSyntaxErrorMessage("At least one parameter must be specified."));
		}
	}

	protected TaskList lookupTaskList(Scheduler scheduler, Definition definition) throws SchedulerException {
		// Delegates to the inherited overload that works on the statement.
		return lookupTaskList(scheduler, definition.statement);
	}

	//----------------------------------
	// Setters: each applies its value when the command gives it.
	//----------------------------------

	protected void setName(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsParameter("NewName")) {
			taskList.setName(definition.statement.getParameter("NewName").getValue());
		}
	}

	protected void setDescription(TaskList taskList, Definition definition) {
		if (definition.statement.existsParameter("Description")) {
			taskList.setDescription(definition.statement.getParameter("Description").getValue());
		}
	}

	protected void setTaskListWindow(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsParameter("TaskListWindow")) {
			// The window is stored as given, its number and unit separately.
			taskList.setTaskListWindow(getLong(definition, "TaskListWindow"));
			taskList.setTaskListWindowUnit(getUnit(definition, "TaskListWindow"));
		}
	}

	protected void setTaskDelay(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsParameter("TaskDelay")) {
			// The delay is stored in seconds: 2 with a unit of minutes becomes 120.
			// TimeUnit.toSeconds gives Long.MAX_VALUE instead of overflowing.
			taskList.setTaskDelay(getUnit(definition, "TaskDelay").toSeconds(getLong(definition, "TaskDelay")));
		}
	}

	protected void setRetentionInterval(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsParameter("RetentionInterval")) {
			taskList.setRetentionInterval(getLong(definition, "RetentionInterval"));
			taskList.setRetentionIntervalUnit(getUnit(definition, "RetentionInterval"));
		}
	}

	protected static long getLong(Definition definition, String name) {
		// Long.parseLong throws NumberFormatException when the value text is not a whole number.
		return Long.parseLong(definition.statement.getParameter(name).getValue());
	}

	protected static TimeUnit getUnit(Definition definition, String name) {
		// Reads the unit stored under name + "Unit" by addIntervalModifier and turns its text into
		// a TimeUnit.
		return TimeUnitParameter.parseValue(definition.statement.getParameter(name + "Unit").getValue());
	}

	protected void clearProperties(TaskList taskList, Definition definition) {
		// Removes each property name that the task list reports.
		if (definition.statement.existsModifier("CLEAR PROPERTIES")) {
			taskList.getProperties().keySet().forEach(taskList::removeProperty);
		}
	}

	protected void removeProperties(TaskList taskList, Definition definition) {
		if (definition.statement.existsBlock("RemoveProperties")) {
			// Each element of the block names one property to remove.
			definition.statement.getBlock("RemoveProperties").getElements().forEach(property -> taskList.removeProperty(property.getParameter("Name").getValue()));
		}
	}

	protected void setProperties(TaskList taskList, Definition definition) {
		if (definition.statement.existsBlock("Properties")) {
			// Each element's Name and Value are passed to setProperty in block order.
			definition.statement.getBlock("Properties").getElements().forEach(property ->
					taskList.setProperty(property.getParameter("Name").getValue(), property.getParameter("Value").getValue()));
		}
	}

	protected void clearTags(TaskList taskList, Definition definition) {
		if (definition.statement.existsModifier("CLEAR TAGS")) {
			// Removes each tag that the task list lists.
			taskList.listTags().forEach(taskList::removeTag);
		}
	}

	protected void removeTags(TaskList taskList, Definition definition) {
		if (definition.statement.existsBlock("RemoveTags")) {
			definition.statement.getBlock("RemoveTags").getElements().forEach(tag -> taskList.removeTag(tag.getParameter("Tag").getValue()));
		}
	}

	protected void addTags(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsBlock("Tags")) {
			for (DSLStatement tag : definition.statement.getBlock("Tags").getElements()) {
				// A plain loop, because addTag can throw a checked exception. If it fails, the
				// tags added before the failure stay on the task list.
				taskList.addTag(tag.getParameter("Tag").getValue());
			}
		}
	}

	protected void setMetaset(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsParameter("MetasetName")) {
			taskList.setMetaset(definition.statement.getParameter("MetasetName").getValue());
		}
	}

	protected void setMetadata(TaskList taskList, Definition definition) {
		if (definition.statement.existsParameter("Metadata")) {
			taskList.setMetadata(definition.statement.getParameter("Metadata").getValue());
		}
	}

	protected void setAutoComplete(TaskList taskList, Definition definition) {
		if (definition.statement.existsModifier("AUTOCOMPLETE") || definition.statement.existsModifier("NO AUTOCOMPLETE")) {
			// Runs only when either keyword is present; the flag becomes whether the positive
			// keyword is the one given, so NO AUTOCOMPLETE yields false.
			taskList.setAutoComplete(definition.statement.existsModifier("AUTOCOMPLETE"));
		}
	}

	protected void setUnordered(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsModifier("UNORDERED") || definition.statement.existsModifier("ORDERED")) {
			// ORDERED yields false and UNORDERED yields true; with neither keyword the setting
			// stays as it was.
			taskList.setUnordered(definition.statement.existsModifier("UNORDERED"));
		}
	}

	protected void setTransacted(TaskList taskList, Definition definition) {
		if (definition.statement.existsModifier("TRANSACTED") || definition.statement.existsModifier("NO TRANSACTED")) {
			// NO TRANSACTED yields false; with neither keyword the setting stays as it was.
			taskList.setTransacted(definition.statement.existsModifier("TRANSACTED"));
		}
	}

	protected void setEventScope(TaskList taskList, Definition definition) throws Exception {
		if (definition.statement.existsParameter("EventScope")) {
			String scope = definition.statement.getParameter("EventScope").getValue();
			try {
				// The scope is upper-cased first, so "global" is accepted. Any other name becomes
				// a ParsingException that lists the accepted scopes.
				taskList.setEventScope(EventScope.valueOf(scope.toUpperCase()));
			} catch (IllegalArgumentException exception) {
				throw new ParsingException("'" + scope + "' is not an event scope: OBSERVABLE or GLOBAL.");
			}
		}
	}

	protected void setModel(TaskList taskList, Definition definition) {
		if (definition.statement.existsModifier("MODEL")) {
			// MODEL can only be switched on here; there is no negating keyword.
			taskList.setModel();
		}
	}
}
