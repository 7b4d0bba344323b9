/*
 * Stores flob contents as files, on the local disk or on a Dropbox file system depending on the
 * path. Relative flob locations are resolved against the dataspace location. A write goes to a
 * temp file in the target location through createFlobTmpFile. That call returns the temp path, the
 * final path and the copied count, and moveTmpFileToFlob then moves the temp file into place.
 * Every operation gets its FileSystem from createFileSystem and closes it with try-with-resources;
 * for a Dropbox path with a session, that close does nothing.
 */
package com.alvitra.ds.persist;

import com.alvitra.Trace;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.FlobData;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.FileSystemWrapper;
import com.alvitra.lib.fs.client.local.LocalFileSystem;
import com.alvitra.sef.dropbox.DropBoxUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;

public class FlobFileManager {
	/**
	 * Size of the chunk, in chars or bytes, that each copy loop reads and writes per pass.
	 */
	private static int BUFFER_SIZE = 64 * 1024;
	private DataspaceStore dataspaceStore;
	/**
	 * Makes the exists check and the mkdir in checkAndCreateLocationDirectory one step across
	 * threads sharing this manager.
	 */
	private final Object locationDirectoryMutex = new Object();

	public FlobFileManager(DataspaceStore dataspaceStore) {
		this.dataspaceStore = dataspaceStore;
	}

	/**
	 * Dropbox URLs and absolute paths come back normalized but otherwise unchanged. A relative
	 * path is resolved against the dataspace location, so "flobs" with a location of "/data/ds"
	 * gives "/data/ds/flobs". If the dataspace location is itself relative, toAbsolutePath
	 * resolves it against the working directory.
	 */
	public String getAbsoluteLocationPath(String locationPath) {
		String normalizedPath = FlobManager.normalizePath(locationPath);
		
		String absolutePath = normalizedPath;

		if (!DropBoxUtils.isDropBoxURL(normalizedPath)
				&& !isAbsolute(absolutePath)) {
			absolutePath = Paths.get(dataspaceStore.dataspaceLocation)
					.normalize().toAbsolutePath().resolve(absolutePath)
					.toString();
		}

		return absolutePath;
	}
	
	private boolean isAbsolute(String path) {
		// The Dropbox prefixes are matched as text before anything is handed to Paths.get.
		return path.startsWith("dropbox://") || path.startsWith("dropbox:/") || Paths
				.get(path).normalize().isAbsolute();
	}

	public String getAbsoluteFilePath(String location, String filename) {
		// Joins the resolved location and the filename with File, then normalizes the result
		// again.
		return FlobManager
				.normalizePath(new File(
						getAbsoluteLocationPath(location), filename)
						.toString());
	}

	/**
	 * Throws a DataspaceException if the path exists but is not a directory. A missing directory
	 * is created, and a failed mkdir is wrapped with the path as given.
	 */
	public void checkAndCreateLocationDirectory(String locationPath) {
		String normalizedPath = FlobManager.normalizePath(locationPath);

		String absolutePath = getAbsoluteLocationPath(locationPath);

		synchronized (locationDirectoryMutex) {
			try (FileSystem fileSystem = createFileSystem(absolutePath)) {
				if (fileSystem.exists(absolutePath)) {
					if (!fileSystem.isDirectory(absolutePath))
						throw new DataspaceException(
								"Flob storage path '" + normalizedPath
										+ "' is not a directory.");
				} else {
					try {
						fileSystem.mkdir(absolutePath);
					} catch (IOException e) {
						throw new DataspaceException(
								"Failed to created flob storage directory '"
										+ normalizedPath + "'.",
								e);
					}
				}
			} catch (IOException e) {
				// Catches IOExceptions from exists, isDirectory or closing the file system, as
				// opposed to the mkdir failure handled above.
				throw new DataspaceException(
						"Failed to check flob storage directory '"
								+ normalizedPath + "'.",
						e);
			}
		}
	}

	/**
	 * Encodes the reader's characters with the given charset, or the platform default when it is
	 * null, into a new temp file. The third element of the result counts characters read, not
	 * bytes written.
	 */
	public Object[] createFlobTmpFile(FlobData flob, Reader reader, long length,
			String charset) throws IOException {

		// The location directory must exist before a temp file can be created inside it.
		checkAndCreateLocationDirectory(flob.getLocation());

		String location = getAbsoluteLocationPath(flob.getLocation());
		String filename = flob.getFilename();
		String filepath = getAbsoluteFilePath(location, filename);

		try (FileSystem fileSystem = createFileSystem(filepath)) {

			String tempfilepath = fileSystem.createTempFile(location,
					FilenameUtils.getName(filename), "");

			try (OutputStream outputStream = fileSystem
					.openForWrite(tempfilepath)) {

				try (Writer writer = charset != null
						? new OutputStreamWriter(outputStream, charset)
						: new OutputStreamWriter(outputStream)) {

					char[] buffer = new char[BUFFER_SIZE];

					// A length of -1 means copying until the reader reaches its end.
					if (length == -1) {
						length = Long.MAX_VALUE;
					}

					long remaining = length;

					while (remaining > 0) {
						// The cast cannot overflow because the value is at most the buffer length.
						int read = reader.read(buffer, 0, (int) Math.min(
								buffer.length, remaining));

						if (read == -1) {
							break;
						}

						writer.write(buffer, 0, read);

						remaining -= read;
					}

					// Gives the count actually copied: with a requested length of 100 and only 40
					// chars available, remaining ends at 60 and the result is 40.
					length = length - remaining;

					// Returning inside the try still closes, and so flushes, the writer. A failure
					// during that close is caught below and removes the temp file.
					return new Object[] { tempfilepath, filepath, length };

				}
			} catch (Exception ex) {
				// cleanup temp file
				fileSystem.delete(tempfilepath, false);
				throw ex;
			}
		}
	}

	/**
	 * Byte version of the method above, with the same -1 rule and result layout; here the count is
	 * in bytes.
	 */
	public Object[] createFlobTmpFile(FlobData flob, InputStream inputStream,
			long length) throws IOException {

		checkAndCreateLocationDirectory(flob.getLocation());

		String location = getAbsoluteLocationPath(flob.getLocation());
		String filename = flob.getFilename();
		String filepath = getAbsoluteFilePath(location, filename);

		try (FileSystem fileSystem = createFileSystem(filepath)) {

			// The temp file name starts with the target's last path segment.
			String prefix = FilenameUtils.getName(filename);

			String tempfilepath = fileSystem.createTempFile(location, prefix,
					"");

			try (OutputStream outputStream = fileSystem
					.openForWrite(tempfilepath)) {
				byte[] buffer = new byte[BUFFER_SIZE];

				if (length == -1) {
					length = Long.MAX_VALUE;
				}

				long remaining = length;

				while (remaining > 0) {
					int read = inputStream.read(buffer, 0,
							(int) Math.min(buffer.length, remaining));

					if (read == -1) {
						break;
					}

					outputStream.write(buffer, 0, read);

					remaining -= read;
				}

				length = length - remaining;

				return new Object[] { tempfilepath, filepath, length };
			} catch (Exception ex) {
				// cleanup temp file
				fileSystem.delete(tempfilepath, false);
				throw ex;
			}
		}
	}

	/**
	 * The file system is chosen from the temp path, so the move runs on that one backend. The
	 * parent directory of the target is created if it is missing.
	 */
	public void moveTmpFileToFlob(String tmpfilepath, String flobfilepath)
			throws IOException {
		try (FileSystem fileSystem = createFileSystem(tmpfilepath)) {
			String path = FilenameUtils.getPath(flobfilepath);
			if(!fileSystem.exists(path)) {
				fileSystem.mkdir(path);
			}
			fileSystem.move(tmpfilepath, flobfilepath);
		}
	}

	public long getLength(String filename, String location) throws IOException {
		String path = getAbsoluteFilePath(location, filename);

		try (FileSystem fileSystem = createFileSystem(path)) {

			// A missing file or a directory raises a DataspaceException rather than returning a
			// size.
			checkFileExists(fileSystem, path);

			return fileSystem.getSize(path);
		}
	}

	/**
	 * Decodes with the given charset, or the session's CCSID when the charset is null. The offset
	 * counts decoded characters, not bytes.
	 */
	public char[] getChars(Session session, String filename, String charset,
			String location, long offset, int length) throws IOException {
		String path = getAbsoluteFilePath(location, filename);

		try (FileSystem fileSystem = createFileSystem(path)) {

			try (InputStream inputStream = fileSystem.open(path)) {

				try (Reader reader = new InputStreamReader(inputStream,
						charset == null ? session.getSessionCCSID().toString()
								: charset)) {

					reader.skip(offset);

					char[] chars = new char[length];

					int read = 0;
					int count = 0;
					// Repeats the read until the array is full or read returns 0 or -1.
					while ((chars.length - read) > 0 && (count = reader.read(
							chars, read, chars.length - read)) > 0) {
						read += count;
					}

					// A short read is trimmed: asking for 10 chars with 4 left returns an array of
					// 4.
					if (read != chars.length) {
						chars = Arrays.copyOf(chars, read);
					}

					return chars;
				}
			}
		}
	}

	/**
	 * Byte counterpart of getChars: the offset and length count bytes, and the result is trimmed
	 * at end of file.
	 */
	public byte[] getBytes(String filename, String location, long offset,
			int length) throws IOException {
		String path = getAbsoluteFilePath(location, filename);

		try (FileSystem fileSystem = createFileSystem(path)) {
			try (InputStream inputStream = fileSystem.open(path)) {
				inputStream.skip(offset);

				byte[] bytes = new byte[length];

				int read = 0;
				int count = 0;
				while ((bytes.length - read) > 0 && (count = inputStream.read(
						bytes, read, bytes.length - read)) > 0) {
					read += count;
				}

				if (read != bytes.length) {
					bytes = Arrays.copyOf(bytes, read);
				}

				return bytes;
			}
		}
	}
	
	
	/**
	 * Passes the offset to the backend's truncate and returns that call's result.
	 */
	public long truncate(String filename, String location, long offset) throws IOException {
		String path = getAbsoluteFilePath(location, filename);

		try (FileSystem fileSystem = createFileSystem(path)) {
			return fileSystem.truncate(path, offset);
			}
		}
	
	

	public void deleteFlobFile(String filename, String location)
			throws IOException {
		String path = getAbsoluteFilePath(location, filename);
		try (FileSystem fileSystem = createFileSystem(path)) {
			fileSystem.delete(path, false);
		}
	}

	/**
	 * Returns false when the path is not a regular file or when the file system throws an
	 * IOException.
	 */
	public boolean isFlobFileExists(FlobData flobData) {
		String path = getAbsoluteFilePath(flobData.getLocation(),
				flobData.getFilename());
		try (FileSystem fileSystem = createFileSystem(path)) {
			return fileSystem.isFile(path);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Returns false for any exception, including one thrown while creating the file system.
	 */
	public boolean isFlobLocationExists(String location) {
		String path = getAbsoluteLocationPath(location);
		try (FileSystem fileSystem = createFileSystem(path)) {
			return fileSystem.isDirectory(path);
		} catch (Exception ex) {
			return false;
		}
	}

	public int position(FlobData flobData, long offset, byte[] byteArray)
					throws IOException {
		throw new IOException("Not yet implemented.");
	}

	public int position(FlobData flobData, long offset, char[] charArray)
					throws IOException {
		throw new IOException("Not yet implemented.");
	}
	
	/**
	 * Opens its own file system for callers that do not hold one.
	 */
	public void checkFileExists(String path) throws IOException{
		try (FileSystem fileSystem = createFileSystem(path)) {
			checkFileExists(fileSystem, path);
		}
	}
	
	private void checkFileExists(FileSystem fileSystem, String path) throws IOException {
		if(!fileSystem.exists(path)) {
			throw new DataspaceException("File '" + path + "' does not exist.");
		}

		if(fileSystem.isDirectory(path)) {
			throw new DataspaceException("Specified file '" + path + "' is directory.");
		}
	}
	
	/**
	 * For a Dropbox URL with a session on the current thread, one file system per Dropbox name and
	 * user is kept in the session under the key "<name>:<user>". Without a session, the user comes
	 * from the store context and a new file system is returned each time, which the caller's close
	 * really closes. Every other path gets a fresh LocalFileSystem.
	 */
	public FileSystem createFileSystem(String path) {
		if (DropBoxUtils.isDropBoxURL(path)) {
			Session session = Session.sessionThreadLocal.get();
			String username = session != null ? session.getUsername()
					: DataspaceStore.getContext().getUserName();

			if (session != null) {
				String dropBoxName = DropBoxUtils.getDropBoxNameFromURL(path);
				String key = dropBoxName + ":" + username;

				// The cached instance is the wrapper, so closes made by callers never shut the
				// shared file system.
				FileSystem fileSystem = session.dropBoxFileSystems.get(key);

				if (fileSystem == null) {
					fileSystem = DropBoxUtils
							.createFileSystem(DataspaceStore.getContext(),
									username, path);
					
					// The file system is cached in the session, so closing
					// it here is a no-op.
					fileSystem = new FileSystemWrapper(fileSystem) {
						@Override
						public void close() throws IOException {
						}
					};

					session.dropBoxFileSystems.put(key, fileSystem);
				}

				return fileSystem;
			}
			return DropBoxUtils.createFileSystem(DataspaceStore.getContext(),
					username, path);

		} else {
			return new LocalFileSystem();
		}
	}
}
