/*
 * Implements SELECT SCHEDULER SET, which returns Scheduler objects as one nested result. The
 * constructor declares the grammar: either list filters or single-object selectors, an optional
 * output format and a node or domain target. convertDslToSl rejects conflicting combinations and
 * builds a Definition. That Definition records whether everything is wanted and holds an
 * ExecDefinition for any execution filters. doInvoke sends the statement to the chosen node or
 * nodes through invoke. invokeLocal on each node builds a map and serializes it as XML, JSON or a
 * one-row RowSet keyed by node name.
 */
package com.alvitra.runtime.mf.operation.scheduler;

import com.alvitra.lib.selector.SelectorExpression;
import com.alvitra.lib.utils.StringUtils;
import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.runtime.mf.operation.AtNodeOrAtDomainModifier;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sef.moderator.FabricNodeReference;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.Metaset;
import com.alvitra.sef.scheduler.ScheduledJob;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.SchedulerObject;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.sef.scheduler.TaskListExecution;
import com.alvitra.slex.AbstractMFSession;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.AbstractModifier;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.CompoundModifier;
import com.alvitra.slex.lang.modifier.Modifier;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SelectSchedulerSetOperation extends AbstractSchedulerOperation
{
	public static final String NAME = "select scheduler set";

	public SelectSchedulerSetOperation()
	{
		createDSLSyntax(NAME);
		syntax.setAction("SELECT SCHEDULER SET");
		// Filters is optional: either ALL, or a compound of list modifiers and single-object
		// modifiers; the grammar itself allows both kinds together, and convertDslToSl is what
		// rejects that mix.
		syntax.addModifier(new ChoiceModifier("Filters", false).
		        addModifier(new Modifier("ALL")).
		        addModifier(new CompoundModifier().
		            addModifier(createObjectsModifier("JOBS")).
		            addModifier(createObjectsModifier("TASKLISTS")).
		            addModifier(createObjectsModifier("METASETS")).
		            addModifier(new Modifier("TRIGGERS", false)).
		            addModifier(new CompoundModifier(false).
		                addModifier(new Modifier("EXECS")).
		                addModifier(createFromToModifier("Execs")).
		                addModifier(createWhereModifier("Execs"))).
		            addModifier(new Modifier("JOB", false).
		                addParameter(createJobNameParameterWithAdviser())).
		            addModifier(new CompoundModifier(false).
		                addModifier(new Modifier("TASKLIST").
		                    addParameter(createTaskListNameParameterWithAdviser())).
		                addModifier(createExecModifier(false, false).setRequired(false))).
		            addModifier(new Modifier("METASET", false).
		                addParameter(createMetasetNameParameterWithAdviser())).
		            addModifier(new Modifier("TRIGGER", false).
		                addParameter(createTriggerNameParameterWithAdviser())))).
		    setCompactSyntax(
"[{ all | * }\n" +
" |\n" +
"   [jobs [like '<Pattern>']] [tasklists [like '<Pattern>']] [metasets [like '<Pattern>']]\n" +
"   [execs [[from '<FromTime>'] [to '<ToTime>']] [where (<Condition>)]]\n" +
" |\n" +
"   [job <JobName>]\n" +
"   [tasklist <TaskListName> [exec [{ id <ExecId> |\n" +
"                                     last [{ <N> | * [[from '<FromTime>'] [to '<ToTime>']] }] [where (<Condition>)]]]\n" +
"   [metaset <MetasetName>] }]");
		// The optional format is XML, or JSON with an optional PRETTY flag.
		syntax.addModifier(new CompoundModifier("AsFormat", false).
		        addModifier(new Modifier("AS")).
		        addModifier(new ChoiceModifier("Format").
		            addPossibleValues("XML").
		            addModifier(new CompoundModifier().
		                addModifier(new Modifier("JSON")).
		                addModifier(new Modifier("PRETTY", false)))));
		syntax.addModifier(new AtNodeOrAtDomainModifier());
		syntax.setDescription(
"Returns an object containing the specified data of Scheduler in the current node.\n" +
"All possible data except Executions be returned if no parameters are specified.");
		syntax.setSyntaxDescription(
"Optional parameters:\n\n"+
"   all              - Returns all possible Scheduler data including Executions.\n" +
"   jobs             - Includes all Jobs data into the result object.\n" +
"      like          - Includes a list of Jobs whose name matches the specified pattern.\n" +
"   tasklists        - Includes all Task Lists data into the result object.\n" +
"      like          - Includes a list of Task Lists whose name matches the specified pattern.\n" +
"   metasets         - Includes all Metasets data into the result object.\n" +
"      like          - Includes a list of Metasets whose name matches the specified pattern.\n" +
"   execs            - Includes all Executions data into the result object.\n" +
"      from          - Includes Executions started at or after the specified time.\n" +
"      to            - Includes Executions started at or before the specified time.\n" +
"      where         - Filters the result Executions by the specified condition, which is applied to each Task in the result.\n" +
"                      This condition uses the Event Selector syntax and takes the Completion Facets as a source of its variables.\n" +
"                      So, this option filters the Executions whose Tasks have the Completion Facets that match the specified condition.\n" +
"   job              - Includes an object representing the specified Job into the result object.\n" +
"   tasklist         - Includes an object representing the specified Task List into the result object.\n" +
"      exec          - Additionally includes the active Execution of the Task List.\n" +
"      exec id       - Additionally includes the specified Execution of the Task List.\n" +
"      exec last     - Additionally includes the last Execution of the Task List.\n" +
"      exec last &lt;N&gt; - Additionally includes the specified count of last Executions of the Task List.\n" +
"         where      - See description above.\n" +
"       exec last *   - Additionally includes a list of all Executions of the Task List.\n" +
"         from       - Additionally includes a list of Executions started at or after the specified time.\n" +
"         to         - Additionally includes a list of Executions started at or before the specified time.\n" +
"         where      - See description above.\n" +
"    metaset          - Includes an object representing the specified Metaset into the result object.\n" +
"   as xml           - Returns the result object in XML format.\n" +
"   as json          - Returns the result object in JSON format.\n" +
"      pretty        - Returns the result object in pretty JSON format.\n" +
"   at node          - Executes this command in the specified node.\n" +
"   at domain        - Executes this command in all nodes of Sysplex.\n\n" +
getLikeModifierDescription("   ", "\n"));
		syntax.setExamples(
"select scheduler set\n" +
"select scheduler set at node TestNode\n" +
"select scheduler set as xml\n" +
"select scheduler set at node TestNode as json\n" +
"select scheduler set as json pretty\n" +
"select scheduler set tasklists like 'Test%'\n" +
"select scheduler set jobs\n" +
"select scheduler set jobs tasklists as json\n" +
"select scheduler set jobs like 'Test.*' tasklists like 'Test%' as json\n" +
"select scheduler set metasets like 'Test%'\n" +
"select scheduler set jobs tasklists metasets as json pretty\n" +
"select scheduler set execs\n" +
"select scheduler set execs where (id=12345)\n" +
"select scheduler set execs from '05-31-2019 08:31:12 PM'\n" +
"select scheduler set execs to '06-31-2019 08:31:12 PM'\n" +
"select scheduler set execs from '05-31-2019 08:31:12 PM' to '06-31-2019 08:31:12 PM'\n" +
"select scheduler set execs from '05-31-2019 08:31:12 PM' to '06-31-2019 08:31:12 PM' where (id=12345 and key='xyz')\n" +
"select scheduler set job TestJob\n" +
"select scheduler set job TestJob tasklist TestList\n" +
"select scheduler set tasklist TestList exec\n" +
"select scheduler set tasklist TestList exec id c3aa9224-6f2d-4212-8e82-fb894f8e10f8\n" +
"select scheduler set tasklist TestList exec last\n" +
"select scheduler set tasklist TestList exec last 5\n" +
"select scheduler set tasklist TestList exec last 5 where (id=12345)\n" +
"select scheduler set tasklist TestList exec last *\n" +
"select scheduler set tasklist TestList exec last * where (id=12345 and key='xyz')\n" +
"select scheduler set tasklist TestList exec last * from '05-31-2019 08:31:12 PM'\n" +
"select scheduler set tasklist TestList exec last * to '06-31-2019 08:31:12 PM'\n" +
"select scheduler set tasklist TestList exec last * from '05-31-2019 08:31:12 PM' to '06-31-2019 08:31:12 PM'\n" +
"select scheduler set tasklist TestList exec last * from '05-31-2019 08:31:12 PM' to '06-31-2019 08:31:12 PM' where (id=12345)\n" +
"select scheduler set metaset TestMetaset");
	}

	/**
	 * Builds "<NAME> [like '<Pattern>']". The like parameter name comes from
	 * getPatternParameterName, which getObjects also uses to read the value back, so both must stay
	 * in step.
	 */
	private static CompoundModifier createObjectsModifier(String name)
	{
		return new CompoundModifier(false).addModifier(new Modifier(name)).
		        addModifier(createLikeModifierWithUniqueName(getPatternParameterName(name), false));
	}

	/**
	 * The same modifier name always yields the same parameter name, which lets getObjects find the
	 * like value that createObjectsModifier registered.
	 */
	private static String getPatternParameterName(String modifierName)
	{
		return StringUtils.toCapitalized(modifierName.toLowerCase()) + "Pattern";
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException
	{
		// Any single-object modifier (JOB, TASKLIST, METASET, TRIGGER) combined with any list
		// modifier (JOBS, TASKLISTS, METASETS, TRIGGERS, EXECS) is rejected, e.g. "job TestJob
		// jobs".
		if ((statement.existsModifier("JOB") || statement.existsModifier("TASKLIST") ||
			statement.existsModifier("METASET") || statement.existsModifier("TRIGGER")) &&
			(statement.existsModifier("JOBS") || statement.existsModifier("TASKLISTS") ||
			statement.existsModifier("METASETS") || statement.existsModifier("TRIGGERS") ||
			statement.existsModifier("EXECS")))
		{
			throw new ParsingException(getSyntaxErrorMessage("Parameters for a single object and a list of objects cannot be specified together."));
		}
		Definition definition = new Definition(this, statement);
		// The Definition is built first because it holds nodeName; "*" marks "at domain", which
		// cannot be combined with XML or JSON output.
		if ((statement.existsModifier("XML") || statement.existsModifier("JSON")) &&
			definition.nodeName != null && definition.nodeName.equals("*"))
		{
			throw new ParsingException(getSyntaxErrorMessage("Parameters 'at domain' and 'as' cannot be specified together."));
		}
		return definition;
	}

	@Override
	protected SLResponse doInvoke(SLStatement statement, MFSession session, long timeout) throws Exception
	{
		return invoke(((Definition)statement).nodeName, statement, session, timeout, true, false);
	}

	@Override
	public SLResponse invokeLocal(FabricNodeReference node, SLStatement statement, AbstractMFSession session, long timeout) throws Exception
	{
		Definition definition = (Definition)statement;
		Scheduler scheduler = getScheduler(session);
		Object result;
		// Single-object branch: each requested object is stored under its modifier name, e.g. "job
		// A tasklist B" gives the keys JOB and TASKLIST.
		if (definition.statement.existsModifier("JOB") ||
			definition.statement.existsModifier("TASKLIST") ||
			definition.statement.existsModifier("METASET") ||
			definition.statement.existsModifier("TRIGGER"))
		{
			Map<String, Object> map = new HashMap<>();
			if (definition.statement.existsModifier("JOB"))
			{
				map.put("JOB", lookupJob(scheduler, definition.statement));
			}
			if (definition.statement.existsModifier("TASKLIST"))
			{
				TaskList taskList = lookupTaskList(scheduler, definition.statement);
				map.put("TASKLIST", taskList);
				// convertDslToSl forbids EXECS here and the grammar keeps ALL apart, so exec is
				// set only when EXEC follows the task list.
				if (definition.exec != null)
				{
					ExecDefinition exec = definition.exec;
					// There are three execution cases: "exec id" fetches that one execution, "exec
					// last" fetches a count or every execution, and plain "exec" takes the task
					// list's getExecution result.
					if (exec.eid != null)
					{
						map.put("EXECS", scheduler.getExecution(taskList.getName(), exec.eid));
					}
					else if (exec.last)
					{
						List<TaskListExecution> executions;
						// -1 stands for 'last *': all executions, optionally bounded by time
						if (exec.N == -1)
						{
							executions = getExecutions(scheduler, taskList.getName(), exec);
						}
						else
						{
							executions = scheduler.getLastExecutions(taskList.getName(), exec.N);
						}
						// The optional where condition is then applied to the selected executions
						// before they are stored under EXECS.
						map.put("EXECS", filterByTaskFacets(executions, exec.condition));
					}
					else
					{
						map.put("EXECS", taskList.getExecution());
					}
				}
			}
			if (definition.statement.existsModifier("METASET"))
			{
				map.put("METASET", lookupMetaset(scheduler, definition.statement));
			}
			if (definition.statement.existsModifier("TRIGGER"))
			{
				map.put("TRIGGER", getTrigger(definition.statement));
			}
			result = map;
		}
		else
		{
			// List branch: each category maps OID strings to objects, so the result has the form
			// {JOBS: {oid: job}, ...}.
			Map<String, Map<String, Object>> map = new HashMap<>();
			// needsAll is true both for ALL and for a bare statement; "select scheduler set" thus
			// gets jobs, task lists, metasets and triggers but no EXECS, since exec stays null.
			if (definition.needsAll() || definition.statement.existsModifier("JOBS"))
			{
				map.put("JOBS", convert(getJobs(definition, session) ));
			}
			if (definition.needsAll() || definition.statement.existsModifier("TASKLISTS"))
			{
				map.put("TASKLISTS", convert(getTaskLists(definition, session)));
			}
			if (definition.needsAll() || definition.statement.existsModifier("METASETS"))
			{
				map.put("METASETS", convert(getMetasets(definition, session)));
			}
			if (definition.needsAll() || definition.statement.existsModifier("TRIGGERS"))
			{
				// Triggers have no like modifier, so they are always listed unfiltered.
				map.put("TRIGGERS", convert(scheduler.getTriggers()));
			}
			if (definition.exec != null)
			{
				// The executions map is keyed by UUID, and the second convert overload turns the
				// keys into strings.
				map.put("EXECS", convert(getAllExecutions(scheduler, definition.exec)));
			}
			result = map;
		}
		// XML is checked first; the format choice lets only one of XML or JSON appear anyway.
		if (definition.statement.existsModifier("XML"))
		{
			return new SLResponse(callable.getXSerializer().serialize(result));
		}
		else if (definition.statement.existsModifier("JSON"))
		{
			JSONSerializer serializer = callable.getJSONSerializer();
			if (definition.statement.existsModifier("PRETTY"))
			{
				// The pretty-printing serializer replaces the local variable and is used only for
				// this response.
				serializer = serializer.withPrettyPrint(true);
			}
			return new SLResponse(serializer.serialize(result));
		}

		// Without a format the whole result object goes into one row: the node name plus a generic
		// Scheduler Set column.
		RowSet rowSet = new RowSet(createResultDescriptor());
		addValues(rowSet, node.getName(), result);
		return new SLResponse(rowSet);
	}

	private List<ScheduledJob> getJobs(Definition definition, MFSession session) throws Exception
	{
		return getObjects(definition, session, "JOBS", Scheduler::getJobs);
	}
	
	private List<TaskList> getTaskLists(Definition definition, MFSession session) throws Exception
	{
		return getObjects(definition, session, "TASKLISTS", Scheduler::getTaskLists);
	}

	private List<Metaset> getMetasets(Definition definition, MFSession session) throws Exception
	{
		return getObjects(definition, session, "METASETS", Scheduler::getMetasets);
	}

	private <T extends SchedulerObject> List<T> getObjects(Definition definition, MFSession session,
			String modifierName, Function<Scheduler, List<T>> objectsGetter) throws Exception
	{
		Scheduler scheduler = getScheduler(session);
		// Returns null when no like clause was given, and the full list is then returned
		// unfiltered.
		String likePattern = getLikeParameterValue(definition.statement, getPatternParameterName(modifierName));
		if (likePattern != null)
		{
			Pattern pattern = compileExtendedPattern(likePattern);
			// matches() needs the compiled pattern to cover the whole object name, not just part
			// of it.
			return objectsGetter.apply(scheduler).stream().filter(object -> pattern.matcher(object.getName()).matches()).collect(Collectors.toList());
		}
		return objectsGetter.apply(scheduler);

	}

	private Map<String, Object> convert(List<? extends SchedulerObject> objects)
	{
		Map<String, Object> result = new HashMap<>();
		// Keys are OID strings, so objects that share a name are still kept apart.
		objects.forEach(object -> result.put(object.getOID().toString(), object));
		return result;
	}

	private Map<String, Object> convert(Map<UUID, List<TaskListExecution>> executions)
	{
		Map<String, Object> result = new HashMap<>();
		for (Map.Entry<UUID, List<TaskListExecution>> entry : executions.entrySet())
		{
			result.put(entry.getKey().toString(), entry.getValue());
		}
		return result;
	}

	private List<TaskListExecution> getExecutions(Scheduler scheduler, String listName, ExecDefinition exec) throws Exception
	{
		// With no bounds the unbounded overload is used; if only one bound is set, the other is
		// passed as null to the bounded overload.
		if (exec.fromTime == null && exec.toTime == null)
		{
			return scheduler.getExecutions(listName);
		}
		else
		{
			return scheduler.getExecutions(listName, exec.fromTime, exec.toTime);
		}
	}

	private static Map<UUID, List<TaskListExecution>> filterByTaskFacets(Map<UUID, List<TaskListExecution>> executions,
			SelectorExpression condition)
	{
		// A null condition returns the given map itself, not a copy.
		if (condition == null)
		{
			return executions;
		}
		Map<UUID, List<TaskListExecution>> result = new HashMap<>();
		executions.forEach((key, value) ->
		{
			List<TaskListExecution> filteredExecs = filterByTaskFacets(value, condition);
			// A task list whose executions all fail the condition is dropped from the result, not
			// kept with an empty list.
			if (!filteredExecs.isEmpty())
			{
				result.put(key, filteredExecs);
			}
		});
		return result;
	}

	private Date getTimeParameter(DSLStatement statement, String parameterName) throws ParsingException
	{
		// A missing parameter yields null, which means no time bound.
		return statement.existsParameter(parameterName) ?
		       parseDate(statement.getParameter(parameterName).getValue()) : null;
	}

	/**
	 * These two columns match the single addValues call at the end of invokeLocal.
	 */
	private static RowMetaData createResultDescriptor()
	{
		RowMetaData result = new RowMetaData();
		addColumn(result, "Node");
		addGenericColumn(result, "Scheduler Set");
		return result;
	}

	/**
	 * FULL comes from ALL and also turns on executions; NO_EXECS means no list filter was given;
	 * the field stays null when list filters are present.
	 */
	enum AllFilter
	{
		FULL,
		NO_EXECS
	}
	
	static class Definition extends AbstractSchedulerOperation.Definition
	{
		private AllFilter allFilter;
		/**
		 * Left package-private because invokeLocal reads it directly; it is null unless execution
		 * data was requested.
		 */
		ExecDefinition exec;
		private String nodeName;

		Definition (AbstractSchedulerOperation operation, DSLStatement statement) throws ParsingException
		{
			super(NAME, statement);
			if (statement.existsModifier("ALL"))
			{
				// Statements with only single-object modifiers also fall into NO_EXECS, but
				// invokeLocal takes its single-object branch first and never asks needsAll.
				allFilter = AllFilter.FULL;
			}
			else if (!statement.existsModifier("JOBS") &&
					 !statement.existsModifier("TASKLISTS") &&
					 !statement.existsModifier("TRIGGERS") &&
					 !statement.existsModifier("METASETS") &&
					 !statement.existsModifier("EXECS"))
			{
				allFilter = AllFilter.NO_EXECS;
			}
			// ALL, EXECS or EXEC each create the ExecDefinition; NO_EXECS does not, which is why
			// the default listing has no EXECS key.
			if (allFilter == AllFilter.FULL || statement.existsModifier("EXECS") || statement.existsModifier("EXEC"))
			{
				exec = new ExecDefinition(operation, statement);
			}
			// Null when neither "at node" nor "at domain" is given; "*" stands for "at domain", as
			// convertDslToSl checks.
			nodeName = AtNodeOrAtDomainModifier.getValue(statement);
		}

		boolean needsAll()
		{
			// Both filters select every object category; they differ only in whether exec was
			// created.
			return allFilter == AllFilter.FULL || allFilter == AllFilter.NO_EXECS;
		}
	}
}
