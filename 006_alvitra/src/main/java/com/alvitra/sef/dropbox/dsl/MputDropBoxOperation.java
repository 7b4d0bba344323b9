/*
 * Uploads one numbered part of a session file into a dropbox and, when asked, merges every part
 * from 1 to that number into the target file. onInvoke reads the statement, builds a
 * dropbox-qualified destination from the connection's dropbox name and current path, and checks
 * the source. It then passes an anonymous MputHelper to the static mput method. mput names the
 * part file, rejects an existing target or part, and uploads through the helper. With close it
 * merges the parts into a timestamped temporary file and renames that file to the target. Any
 * failure leaves mput as a DropBoxException.
 */
package com.alvitra.sef.dropbox.dsl;

import com.alvitra.lib.fs.client.FileCodec;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.runtime.mf.operation.MergeFilesOperation;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dispatcher.SLOperationLogger;
import com.alvitra.sef.dropbox.DropBoxAccessor;
import com.alvitra.sef.dropbox.DropBoxConnectionService;
import com.alvitra.sef.dropbox.DropBoxFileSystemProxy;
import com.alvitra.sef.dropbox.DropBoxFileSystemWithNotifications;
import com.alvitra.sef.dropbox.DropBoxUtils;
import com.alvitra.sef.dropbox.sdo.DropBox;
import com.alvitra.sef.network.http.server.dropbox.DropBoxException;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileInputStream;
import com.alvitra.slex.file.SLFileUtils;
import com.alvitra.slex.file.SLFileUtilsFactory;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.EnumParameter;
import com.alvitra.slex.lang.parameter.IntegerParameter;
import com.alvitra.slex.lang.parameter.SLFilePathCompleter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.io.FilenameUtils;

public class MputDropBoxOperation extends AbstractDropBoxConnectionOperation {

	public static final String NAME = "mput";

	public MputDropBoxOperation() {

		createDSLSyntax(NAME);

		// The src, dst and partId parameters are read by these names in onInvoke. CODEC carries
		// the codec enum name, and CLOSE is optional and switches the merge on.
		this.syntax.setAction("MPUT")
			.addParameter(new DropBoxPathParameter("src file name part").setCompleter(new SLFilePathCompleter(false)).setName("src"))
			.addParameter(new DropBoxPathParameter("dst dropbox filename").setName("dst"))
			.addParameter(new IntegerParameter("part ID").setName("partId"))
			.addModifier(new Modifier("CODEC").addParameter(new EnumParameter("codecType", FileCodec.FileCodecType.class)))
			.addModifier(new Modifier("CLOSE").setName("close").setRequired(false))
		;

		this.syntax.setDescription("Puts part files to dropbox and merges them.\n\n" +
				"Parameters:\n\n" +
				"   source file         - path to source\n" +
				"   path to target file - path to target file in dropbox\n" +
				"   part ID             - ID of current part\n" +
				"   codec               - one of binary or audio\n" +
				"                            - binary - simple append files\n" +
				"                            - audio  - merge files using ffmpeg library\n" +
				"   close               - if set then all uploaded part will be merged and to single target file and all parts will be removed\n");

		this.syntax.setExamples("mput my/path/file1.txt myfolder/fullfile.txt 1 codec binary\n" +
				"mput my/path/file2.txt myfolder/fullfile.txt 2 codec binary\n" +
				"mput my/path/file3.txt myfolder/fullfile.txt 3 codec binary close\n" +
				"");
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
		// The whole parsed statement is kept, and its parameters are only read and unquoted at
		// invoke time.
		return new Definition(statement);
	}

	public static class Definition extends AbstractSLStatement
	{
		private DSLStatement statement;

		public Definition(DSLStatement statement)
		{
			super(NAME);

			this.statement = statement;
		}
	}

	@Override
	protected SLResponse onInvoke(SLStatement definition, MFSession session, DropBoxConnectionService callable,
								  DropBoxAccessor accessor) throws Exception {

		SLOperationLogger.setCurrentSession(session);

		DSLStatement statement = ((Definition) definition).statement;

		String srcFileName = AbstractDropBoxConnectionOperation.unquote(statement.getParameter("src").getValue());
		String dstFileName = AbstractDropBoxConnectionOperation.unquote(statement.getParameter("dst").getValue());
		int partId = statement.<Integer>getParameter("partId").getValue(0);

		// The name is upper-cased before valueOf, so the lower-case names in the examples are
		// passed as upper case. A name with no matching constant makes valueOf throw
		// IllegalArgumentException before anything is uploaded.
		FileCodec.FileCodecType codecType = FileCodec.FileCodecType.valueOf(statement.getParameter("codecType").getValue().toUpperCase());
		boolean close = statement.existsModifier("close");

		// The destination becomes "<dropbox name>/<normalized current path + dst>". mput later
		// splits this form back into a dropbox path with DropBoxUtils.
		dstFileName = callable.getDropBoxName() + "/" + DropBoxUtils.normalizePath(callable.getCurrentPath() + "/" + dstFileName);

		SLFileUtils utils = (new SLFileUtilsFactory()).create(session, srcFileName);

		// The source checks run before any dropbox access, so a missing or directory source writes
		// nothing.
		if(!utils.exists(srcFileName))
			throw new Exception("Source file doesn't exist.");

		if(utils.isDirectory(srcFileName))
			throw new Exception("Source file is a directory.");

		mput(new MputHelper() {

			@Override
			public DropBox checkAndGetDropBox(String dstFileName) {
				return callable.getDropBoxAccessor().getDropBox();
			}

			@Override
			public FileSystem getFileSystem(DropBox dropBox) {

				// FOLDERS notation is used here whatever notation the connection has. mput calls
				// this once for its checks and again for each file system the merge asks for.
				FileSystem fileSystem = accessor.createFileSystem(session.getOwnerName(), DropBoxAccessor.DropBoxPathNotation.FOLDERS);

				if(fileSystem instanceof DropBoxFileSystemProxy )
					((DropBoxFileSystemProxy)fileSystem).setCloseAccessorOnClose();

				return fileSystem;
			}

			@Override
			public void uploadFile(String srcFileName, String dstPath, String dstFileNamePart) throws Exception {
				// Notifications are off for the part write. The file system is opened per upload
				// and closed when it ends.
				try (FileSystem fileSystem = DropBoxFileSystemWithNotifications.withDisabledNotifications(
						accessor.createFileSystem(session.getOwnerName(), callable.getDropBoxPathNotation()))) {

					String dstFileName = dstPath + "/" + dstFileNamePart;

					dstFileName = AbstractDropBoxConnectionOperation.unquote(dstFileName);

					Path dstParentPath = Paths.get(dstFileName).getParent();
					// A destination with no directory part is checked against ".".
					String dstParentFileName = dstParentPath != null ? dstParentPath.toString() : ".";

					if (!fileSystem.exists(dstParentFileName))
						throw new Exception("Destination directory doesn't exist.");

					if (!fileSystem.exists(dstParentFileName) || !fileSystem.isDirectory(dstParentFileName))
						throw new Exception("Destination directory is not a directory.");

					try (SLFileInputStream inputStream = utils.createSLFileInputStream(srcFileName);
						 OutputStream outputStream = fileSystem.create(dstFileName, false)) {

						if (inputStream instanceof SLFileInputStream)
							inputStream.setVerbose(false);

						// The stream must be opened before the copy reads from it.
						inputStream.open();

						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, session.getSLSessionData().getTransferBufferSize());
						BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, session.getSLSessionData().getTransferBufferSize());

						FileIOUtils.copy(bufferedInputStream, bufferedOutputStream);
						// Only the raw output stream is closed by try-with-resources, not its
						// buffered wrapper, so without this flush the last buffered bytes would be
						// lost.
						bufferedOutputStream.flush();
					}
				}
			}

		}, srcFileName, dstFileName, partId, codecType, close);

		return new SLResponse();
	}

	/**
	 * Supplies the dropbox lookup, the file system and the part upload, so the static mput depends
	 * only on this interface.
	 */
	public interface MputHelper {
		DropBox checkAndGetDropBox(String dstFileName);
		FileSystem getFileSystem(DropBox dropBox);
		void uploadFile(String srcFileName, String dstPath, String dstFileNamePart) throws Exception;
	}

	/**
	 * Returns the part file name, or the target's base name once a close has merged the parts.
	 */
	public static String mput(MputHelper mputHelper, String srcFileName, String dstFileName, int partId,
					  FileCodec.FileCodecType codecType, boolean close) {

		try {
			String extension = FilenameUtils.getExtension(dstFileName);
			// With no extension the suffix is empty, so part and temporary names then end with the
			// part number or the timestamp.
			String extensionWithPoint = extension != null && extension.length() > 0 ? "." + extension:"";

			String dstBaseFileName = new File(DropBoxUtils.removeDropBoxPrefix(dstFileName)).getName();
			String dstPath = new File(DropBoxUtils.getDropBoxPathFromURL(dstFileName)).getParent();

			String fullDstFileNameWithoutDropBoxName = DropBoxUtils.getDropBoxPathFromURL(dstFileName);

			// For a path ending dir/full.txt and partId 3, the base name is full.txt and the
			// extension is txt, so the part is named full.txt.part.3.txt in dir.
			String dstFileNamePart = dstBaseFileName + ".part." + partId + extensionWithPoint;
			String dstFileNamePartWithoutDropBoxName = dstPath + "/" + dstFileNamePart;
			// The merge writes to a name stamped with the current milliseconds, and the real
			// target only appears after the rename below.
			String dstTmpFileNameWithoutDropBoxName = dstPath + "/" + dstBaseFileName + ".merged." + System.currentTimeMillis() + extensionWithPoint;

			DropBox dropBox = mputHelper.checkAndGetDropBox(dstFileName);

			try (FileSystem fileSystem = mputHelper.getFileSystem(dropBox)) {

				// An existing target or an existing part with the same number is refused with
				// status 400 before any upload.
				if (fileSystem.exists(fullDstFileNameWithoutDropBoxName))
					throw new DropBoxException("Target file already exist.").status(400);

				if (fileSystem.exists(dstFileNamePartWithoutDropBoxName))
					throw new DropBoxException("Target file part " + partId + " already exists.").status(400);

				SLOperationLogger.log("Uploading file part " + partId + " to " + dstPath + "/" + dstFileNamePart + "...\n");

				// The current part is uploaded before the close check, so the last part can be
				// sent and merged in one call.
				mputHelper.uploadFile(srcFileName, dstPath, dstFileNamePart);

				if(close) {
					// all parts 1..partId must already be uploaded
					List<String> dstFileParts = IntStream.range(1, partId + 1)
							.mapToObj(n -> {

								// Parts are listed for n from 1 to partId inclusive. For partId 3
								// that is .part.1, .part.2 and .part.3; a missing one stops the
								// merge.
								String res = fullDstFileNameWithoutDropBoxName + ".part." + n + extensionWithPoint;

								try {

									if (!fileSystem.exists(res))
										throw new DropBoxException("File part " + res + " doesn't exist.");

								} catch (IOException e) {
									// An IOException from exists is reported as a missing part.
									// DropBoxException is thrown inside this lambda, so it is
									// unchecked.
									throw new DropBoxException("File part " + res + " doesn't exist.");
								}

								return res;
							}).collect(Collectors.toList());

					SLOperationLogger.log("Merging file parts " + dstFileParts.stream().collect(Collectors.joining(",")) + " to " + dstTmpFileNameWithoutDropBoxName + ".\n");

					// The merge gets a factory that opens a fresh notification-disabled file
					// system each time it is called.
					MergeFilesOperation.mergeFiles((dstFileName_ -> DropBoxFileSystemWithNotifications.withDisabledNotifications(mputHelper.getFileSystem(dropBox))),
							dstFileParts, dstTmpFileNameWithoutDropBoxName, codecType, null, true);

					SLOperationLogger.log("Renaming tmp merged file " + dstTmpFileNameWithoutDropBoxName + " to " + fullDstFileNameWithoutDropBoxName + ".\n");

					// The rename runs only after mergeFiles returns, so a failed merge leaves the
					// target name unused.
					fileSystem.rename(dstTmpFileNameWithoutDropBoxName, fullDstFileNameWithoutDropBoxName);

					return dstBaseFileName;
				}

				return dstFileNamePart;
			}
		}
		catch(Exception e) {

			// A DropBoxException passes through unchanged and one found as the direct cause is
			// unwrapped. Anything else is wrapped as "File upload failed.", which makes the cast
			// below hold.
			if(!(e instanceof DropBoxException))
				if(e.getCause() instanceof DropBoxException)
					e = (Exception)e.getCause();
				else
					e = new DropBoxException("File upload failed.", e);

			throw (DropBoxException)e;
		}

	}

}
