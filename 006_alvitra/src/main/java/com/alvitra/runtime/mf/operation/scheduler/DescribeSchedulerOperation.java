/*
 * Implements DESCRIBE SCHEDULER, which reports the state of the local Scheduler. The statement
 * becomes a plain Definition, the readiness check is skipped, and doInvoke always returns a
 * name/value result with a State row. Only an active Scheduler also gets rows counting its
 * metasets, task lists and jobs.
 */
package com.alvitra.runtime.mf.operation.scheduler;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.SchedulerState;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;

public class DescribeSchedulerOperation extends AbstractSchedulerOperation
{
	public static final String NAME = "describe scheduler";

	public DescribeSchedulerOperation()
	{
		createDSLSyntax(NAME);
		syntax.setAction("DESCRIBE SCHEDULER");
		syntax.setDescription("Shows information about the Scheduler in the current node.");
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException
	{
		return new Definition(NAME, statement);
	}

	@Override
	protected void checkSchedulerReady() throws Exception
	{
		// The Scheduler is described in any state, so no readiness check is done.
	}

	@Override
	protected SLResponse doInvoke(SLStatement statement, MFSession session, long timeout) throws Exception
	{
		Scheduler scheduler = getScheduler(session);
		SchedulerState state = scheduler.getState();
		// Counts are listed only for ACTIVE; in any other state the listing calls are not made and
		// the result holds just the State row.
		if (state == SchedulerState.ACTIVE)
		{
			// Each addValues call appends one name/value row to the simple two-column result.
			RowSet result = new RowSet(createSimpleResultDescriptor());
			addValues(result, "State", state);
			addValues(result, "Metasets", scheduler.listMetasets().size());
			addValues(result, "Task Lists", scheduler.listTaskLists().size());
			addValues(result, "Jobs", scheduler.listJobs().size());
			return new SLResponse(result);
		}
		else
		{
			RowSet result = new RowSet(createSimpleResultDescriptor());
			addValues(result, "State", state);
			return new SLResponse(result);
		}
	}
}
