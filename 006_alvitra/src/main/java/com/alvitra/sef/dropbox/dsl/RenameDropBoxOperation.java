/*
 * Renames a dropbox entry. Both names are resolved against the connection's current path through a
 * file system opened for this call and closed afterwards. The names keep their quotes until
 * onInvoke strips them, and any error from the rename reaches the caller unchanged.
 */
package com.alvitra.sef.dropbox.dsl;

import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dropbox.DropBoxAccessor;
import com.alvitra.sef.dropbox.DropBoxConnectionService;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;

public class RenameDropBoxOperation extends AbstractDropBoxConnectionOperation
{
	public static final String NAME = "rename";

	public RenameDropBoxOperation()
	{
		createDSLSyntax(NAME);

		syntax.setAction("RENAME")
			  .addParameter(new DropBoxPathParameter("from"))
			  .addParameter(new DropBoxPathParameter("to"));

		syntax.setDescription("Renames the file.");
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException
	{
		// The raw parameter values are stored, and unquote is applied only when the rename runs.
		return new Definition(statement.getParameter("from").getValue(), statement.getParameter("to").getValue());
	}

	@Override
	protected SLResponse onInvoke(SLStatement statement, MFSession session, DropBoxConnectionService callable,
								  DropBoxAccessor accessor) throws Exception {
		try (FileSystem fileSystem = accessor.createFileSystemOnPath(callable.getCurrentPath(), session.getOwnerName(), callable.getDropBoxPathNotation())) {

			// Any failure or return handling belongs to FileSystem.rename, because nothing here
			// checks or wraps it.
			fileSystem.rename(unquote(((Definition) statement).from), unquote(((Definition) statement).to));

		}
		return new SLResponse();
	}

	static class Definition extends AbstractSLStatement
	{
		private final String from;
		private final String to;

		protected Definition(String from, String to)
		{
			super(NAME);

			this.from = from;
			this.to = to;
		}
	}
}
