/*
 * Deletes a dropbox file or directory named relative to the connection's current path. The
 * statement records whether the -R modifier was given, together with the raw path. onInvoke opens
 * a file system on the current path, unquotes the path and calls delete with the recursive flag. A
 * false result becomes a generic exception.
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
import com.alvitra.slex.lang.modifier.Modifier;

public class RmDropBoxOperation extends AbstractDropBoxConnectionOperation
{
	public static final String NAME = "rm";

	public RmDropBoxOperation()
	{
		createDSLSyntax(NAME);

		syntax.setAction("RM")
			  .addModifier(new Modifier("-R").setRequired(false))
			  .addParameter(new DropBoxPathParameter("path").setEndDelimiterToCommandEnd());

		syntax.setDescription("Remove files/directories.");

		syntax.setExamples("rm file1.txt\nrm -r myfolder\nrm *.xml\nrm somefolder/*.xml\n");
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException
	{
		// recursively is true only when the -R modifier is present.
		return new Definition(statement.existsModifier("-R"), statement.getParameter("path").getValue());
	}

	@Override
	protected SLResponse onInvoke(SLStatement statement, MFSession session, DropBoxConnectionService callable,
								  DropBoxAccessor accessor) throws Exception {
		try (FileSystem fileSystem = accessor.createFileSystemOnPath(callable.getCurrentPath(), session.getOwnerName(), callable.getDropBoxPathNotation())) {

			// A false return from delete is turned into an exception, so a quiet failure still
			// reaches the caller as an error.
			if (!fileSystem.delete(unquote(((Definition) statement).path), ((Definition) statement).recursively))
				throw new Exception("Failed to delete file or directory.");

		}
		return new SLResponse();
	}

	static class Definition extends AbstractSLStatement
	{
		private boolean recursively;
		private final String path;

		protected Definition(boolean recursively, String path)
		{
			super(NAME);

			this.recursively = recursively;
			this.path = path;
		}
	}
}
