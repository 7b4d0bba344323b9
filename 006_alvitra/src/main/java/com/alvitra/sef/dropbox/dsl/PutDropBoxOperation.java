/*
 * Copies one session file into the dropbox, resolving the destination against the connection's
 * current path. The statement keeps the raw src and dst strings. onInvoke unquotes them and checks
 * that the source exists and is not a directory. If the destination names a directory, the source
 * file name is appended to it. After the parent directory is checked, the content is streamed
 * through buffers sized by the session's transfer buffer size.
 */
package com.alvitra.sef.dropbox.dsl;

import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dropbox.DropBoxAccessor;
import com.alvitra.sef.dropbox.DropBoxConnectionService;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileInputStream;
import com.alvitra.slex.file.SLFileUtils;
import com.alvitra.slex.file.SLFileUtilsFactory;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.SLFilePathCompleter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PutDropBoxOperation extends AbstractDropBoxConnectionOperation
{
	public static final String NAME = "put";

	public PutDropBoxOperation()
	{
		createDSLSyntax(NAME);

		syntax.setAction("PUT")
			  .addParameter(new DropBoxPathParameter("src local file").setCompleter(new SLFilePathCompleter(false)).setName("src"))
			  .addParameter(new DropBoxPathParameter("dst dropbox path").setName("dst"));

		syntax.setDescription("Put a local file into a dropbox.\n\n" +
				  "Autocompletion can be used to explore file locations based on Server or Client session context.");

		syntax.setExamples("put \"./data/samples/CORD19-metadata.csv\" \"my-metadata.csv\"");
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException
	{
		// Both values are kept as typed, quotes included, and are unquoted in onInvoke.
		return new Definition(statement.getParameter("src").getValue(), statement.getParameter("dst").getValue());
	}

	@Override
	protected SLResponse onInvoke(SLStatement statement, MFSession session, DropBoxConnectionService callable,
								  DropBoxAccessor accessor) throws Exception {
		// The file system is opened on the current path, so a relative destination resolves there,
		// and it is closed when the operation ends.
		try (FileSystem fileSystem = accessor.createFileSystemOnPath(callable.getCurrentPath(), session.getOwnerName(), callable.getDropBoxPathNotation())) {

			String srcFileName = ((Definition) statement).src;
			srcFileName = AbstractDropBoxConnectionOperation.unquote(srcFileName);

			SLFileUtils utils = (new SLFileUtilsFactory()).create(session, srcFileName);

			if (!utils.exists(srcFileName))
				throw new Exception("Source file doesn't exist.");

			if (utils.isDirectory(srcFileName))
				throw new Exception("Source file is a directory.");

			String dstFileName = ((Definition) statement).dst;
			dstFileName = AbstractDropBoxConnectionOperation.unquote(dstFileName);

			// An existing directory or a trailing slash gets the source name appended: dst
			// "reports/" with src "data/a.csv" becomes "reports/a.csv".
			if((fileSystem.exists(dstFileName) && fileSystem.isDirectory(dstFileName)) || dstFileName.endsWith("/"))
				dstFileName = Paths.get(dstFileName, (new File(srcFileName)).getName()).toString();

			Path dstParentPath = Paths.get(dstFileName).getParent();
			// The parent gets a trailing slash, and a bare file name is checked against "./".
			String dstParentFileName = dstParentPath != null ? dstParentPath.toString() + "/": "./";

			if (!fileSystem.exists(dstParentFileName))
				throw new Exception("Destination directory doesn't exist.");

			if (!fileSystem.exists(dstParentFileName) || !fileSystem.isDirectory(dstParentFileName))
				throw new Exception("Destination directory is not a directory.");

			try (SLFileInputStream inputStream = utils.createSLFileInputStream(srcFileName)) {

				try (OutputStream outputStream = fileSystem.create(dstFileName, false)) {

					// The input stream must be opened before it is read.
					inputStream.open();

					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, session.getSLSessionData().getTransferBufferSize());
					BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, session.getSLSessionData().getTransferBufferSize());

					FileIOUtils.copy(bufferedInputStream, bufferedOutputStream);
					// The buffered wrapper is never closed itself, so this flush pushes its
					// remaining bytes into the output stream before that stream is closed.
					bufferedOutputStream.flush();

				}
			}
		}
		return new SLResponse();
	}

	static class Definition extends AbstractSLStatement
	{
		private final String src;
		private final String dst;

		protected Definition(String src, String dst)
		{
			super(NAME);
			this.src = src;
			this.dst = dst;
		}
	}
}
