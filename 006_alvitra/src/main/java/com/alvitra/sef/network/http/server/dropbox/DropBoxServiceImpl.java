package com.alvitra.sef.network.http.server.dropbox;

import com.alvitra.Trace;
import com.alvitra.cli.tlp.FabricConnection;
import com.alvitra.lib.fs.client.FileCodec;
import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.utils.Pair;
import com.alvitra.lib.utils.UtilitiesException;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.runtime.mf.operation.MergeFilesOperation;
import com.alvitra.sef.dropbox.DropBoxAccessor;
import com.alvitra.sef.dropbox.DropBoxFileSystem;
import com.alvitra.sef.dropbox.DropBoxFileSystemProxy;
import com.alvitra.sef.dropbox.DropBoxFileSystemWithNotifications;
import com.alvitra.sef.dropbox.DropBoxNotificationUtils;
import com.alvitra.sef.dropbox.DropBoxUtils;
import com.alvitra.sef.dropbox.dsl.MputDropBoxOperation;
import com.alvitra.sef.dropbox.sdo.DropBox;
import com.alvitra.sef.dropbox.sdo.DropBoxAccessControlOperation;
import com.alvitra.sef.dropbox.sdo.DropBoxFolder;
import com.alvitra.sef.dropbox.sdo.DropBoxSharedResources;
import com.alvitra.sef.network.http.server.jaxrs.exception.AbstractExceptionMapper;
import com.alvitra.sef.network.http.server.utils.HTTPUtils;
import com.alvitra.sef.network.http.server.utils.MemoryFileItemFactory;
import com.alvitra.sef.network.http.server.utils.MultipartFormDataHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.ext.Provider;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

@Provider
public class DropBoxServiceImpl implements DropBoxService {
  /**
   * Supplies the acceptor configuration (enable switch, acceptor name for notifications) and is
   * the sink for every log call here.
   */
  private DropBoxConfigurator dropBoxConfigurator;
  /**
   * Gives the current user name, used for visibility, access checks, opening file systems and
   * notifications.
   */
  private FabricConnection fabricConnection;
  /**
   * Used only by download to map a file path to a mime type.
   */
  private ServletContext servletContext;
  /**
   * Default buffer size in KB; callers shift left by 10 to get bytes, so 1024 KB becomes 1048576
   * bytes.
   */
  public static final int BUFFER_SIZE_IN_KB = 1024;
  /**
   * Upper bound in KB that resolveBufferSize clamps to; 102400 << 10 = 104857600 bytes, which
   * still fits in an int.
   */
  public static final int BUFFER_SIZE_IN_KB_MAX = 102400;

  public void setFabricConnection(FabricConnection fabricConnection) {
    this.fabricConnection = fabricConnection;
  }

  public void setServletContext(ServletContext servletContext) {
    this.servletContext = servletContext;
  }

  public void destroy() {
  }

  @Override
  public DropBoxItem[] listDropBoxes() {
    // Keeps only the dropboxes that pass the enabled check. isDropBoxEnabled turns any lookup
    // failure into false, so one broken dropbox is left out of the list instead of failing the
    // whole call.
    return RuntimeContext.getInstance().
            getDropBoxManagerRemote().listActiveDropBoxesVisibleByUser(fabricConnection.getUserName()).stream().
            filter(i -> isDropBoxAttached(i.getDropBoxName()) && isDropBoxEnabled(i.getDropBoxName())).
            map(i -> new DropBoxItem().setName(i.getDropBoxName()).setNodeName(i.getDropBoxNodeName()).setDropBox(true).setOwner(i.getOwner())).
            collect(Collectors.toList()).toArray(new DropBoxItem[0]);
  }

  @Override
  public DropBoxItem[] getTree(String path) {
    // A null, blank or "/" path asks for the root, which is the list of dropboxes itself.
    if (path == null || path.trim().length() == 0 || path.trim().equals("/")) {
      return listDropBoxes();
    } else {
      DropBox dropBox = checkAndGetDropBox(path);
      String dropBoxPath = getDropBoxPath(path);

      checkDropBoxEnabled(dropBox.getName());

      // At the dropbox root there is no single path to check; each configured folder is filtered
      // one by one below instead.
      if (!DropBoxUtils.isEmptyOrDotPath(dropBoxPath)) {
        DropBoxUtils.checkFullAccess(dropBox, fabricConnection.getUserName(), DropBoxAccessControlOperation.LIST, dropBoxPath, DropBoxAccessor.DropBoxPathNotation.FOLDERS);
      }

      logDebug("Getting file tree for path {}", path);

      try  {
        List<DropBoxItem> result = new ArrayList<>();

        if (DropBoxUtils.isEmptyOrDotPath(dropBoxPath)) {
          for (DropBoxFolder i : dropBox.getFolders()) {
            // Folders the user has no full access to are skipped silently rather than reported as
            // forbidden.
            if (!DropBoxUtils.hasFullAccessAny(dropBox, fabricConnection.getUserName(), i.getName(), DropBoxAccessor.DropBoxPathNotation.FOLDERS)) {
              continue;
            }
            DropBoxItem item = new DropBoxItem();
            item.setName(i.getName());
            item.setNodeName(dropBox.getNodeName());
            // The item path is just the dropbox name, so a client can join path + "/" + name to
            // address the folder.
            item.setPath(dropBox.getName());
            item.setFile(false);
            item.setType(i.getType());
            item.setExpiration(i.getExpirationMillis());
            item.setMaxSize(i.getFileSizeLimitInBytes());
            result.add(item);
          }
        } else {
          // Resolves which configured folder contains the path; any resolution failure surfaces as
          // 403 Forbidden.
          Pair<DropBoxFolder, String> pair = getDropBoxFolderAndPathAndThrowForbidden(dropBox, dropBoxPath);
          DropBoxFolder folder = pair.first;

          checkAccess(path, folder);
          try (FileSystem fileSystem = getFileSystem(dropBox)) {
            // SimpleDateFormat is not thread-safe, so a fresh one is made per call.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            for (FileInfo i : fileSystem.list(dropBoxPath)) {
              DropBoxItem item = new DropBoxItem();
              item.setName(i.getName());
              item.setPath(DropBoxUtils.normalizePath(dropBox.getName() + "/" + dropBoxPath));
              item.setFile(!i.isDirectory());
              DropBoxFolder folderItem = folder;

              // A subdirectory that is itself a configured folder reports its own type, expiration
              // and size limit. Otherwise, or when the lookup returns null, it inherits the
              // enclosing folder's values. Example: listing "in" where "in/archive" is configured
              // takes archive's type for that entry.
              if (i.isDirectory()) {
                folderItem = dropBox.getFolderByPath(Paths.get(dropBoxPath, i.getName()).toString());
              }

              if (folderItem == null) {
                folderItem = folder;
              }

              item.setType(folderItem.getType());
              item.setSize(i.getSize());
              item.setLastModified(sdf.format(i.getModificationTime()));
              item.setExpiration(folderItem.getExpirationMillis());
              item.setMaxSize(folderItem.getFileSizeLimitInBytes());

              result.add(item);
            }
          }
        }

        logDebug("Getting file tree for path {} finished", path);
        return result.toArray(new DropBoxItem[0]);
      } catch (IOException exception) {
        logDebug("Getting file exception.");
        if (Trace.isDebugEnabled(getClass())) {
          Trace.logException(this, exception, false);
        }

        throw new DropBoxException("Failed to get files tree.", exception);
      }
    }
  }

  @Override
  public boolean remove(String path) {
    DropBox dropBox = checkAndGetDropBox(path);
    String dropBoxPath = getDropBoxPath(path);

    checkDropBoxEnabled(dropBox.getName());

    logDebug("Removing file {}", path);

    try (FileSystem fileSystem = getFileSystem(dropBox)) {
      DropBoxFolder folder = getDropBoxFolderAndPathAndThrowForbidden(dropBox, dropBoxPath).first;
      checkAccess(path, folder);
      // File info is read before deleting, because afterwards the entry no longer exists to
      // describe in the notification.
      FileInfo fileInfo = fileSystem.getInfo(dropBoxPath);
      // Refuses to remove the configured folder itself, while its contents may still be removed.
      if (folder.getName().equals(DropBoxUtils.normalizePath(dropBoxPath))) {
        throw new ForbiddenException("Removing of top folder is not allowed.");
      }
      boolean result =  fileSystem.delete(dropBoxPath, true);
      sendDropBoxNotification(dropBox, DropBoxNotificationUtils.DropBoxOperationType.REMOVE, fileInfo);
      logDebug("Removing file {} finished", path);
      return result;
    } catch (IOException exception) {
      logDebug("Removing file exception.");

      if (Trace.isDebugEnabled(getClass())) {
        Trace.logException(this, exception, true);
      }

      throw new DropBoxException("Failed to remove file.", exception);
    }
  }

  @Override
  public void download(String path,
                       int copyBufferSize,
                       int streamBufferSize,
                       HttpServletResponse response) {
    // Both buffer sizes arrive in KB and are clamped before use.
    DropBox dropBox = checkAndGetDropBox(path);
    String dropBoxPath = getDropBoxPath(path);

    checkDropBoxEnabled(dropBox.getName());

    // Copy buffer defaults to 1024 KB, and the stream buffer defaults to the resolved copy size.
    // Example: (0, 0) gives 1024 and 1024 KB; (200000, 0) clamps both to 102400 KB and logs a
    // warning.
    copyBufferSize = resolveBufferSize(copyBufferSize, BUFFER_SIZE_IN_KB);
    streamBufferSize = resolveBufferSize(streamBufferSize, copyBufferSize);

    logDebug("Downloading file {}, bufferSize: {}KB, bufferSize1: {}KB", path, copyBufferSize, streamBufferSize);

    // KB to bytes: shifting by 10 multiplies by 1024.
    copyBufferSize = copyBufferSize << 10;
    streamBufferSize = streamBufferSize << 10;

    try (FileSystem fileSystem = getFileSystem(dropBox)) {
      DropBoxFolder folder = getDropBoxFolderAndPathAndThrowForbidden(dropBox, dropBoxPath).first;

      checkAccess(path, folder);

      // Only DOWNLOAD and UPLOAD_AND_DOWNLOAD folders can be read from; other types get 403.
      if (folder.getType() != FolderType.DOWNLOAD && folder.getType() != FolderType.UPLOAD_AND_DOWNLOAD) {
        throw new ForbiddenException("Target folder '" + folder.getPath() + "' for path '" + path + "' is not allowed for download.");
      }

      FileInfo fileInfo = fileSystem.getInfo(dropBoxPath);
      if (fileInfo.isDirectory()) {
        throw new ForbiddenException("Downloading of directories is not allowed.");
      }

      String contentType;
      // Paths ending in these letters are served as XHTML; the rest use the servlet's mime map,
      // falling back to a generic download type when it has no entry.
      if (dropBoxPath.endsWith("sco") || dropBoxPath.endsWith("sdo")) {
        contentType = "application/xhtml+xml";
      } else {
        contentType = servletContext.getMimeType(dropBoxPath);
      }
      if (contentType == null) {
        contentType = "application/x-download";
      }

      response.setContentType(contentType);

      OutputStream output = null;
      try {
        // The file system stream uses the stream buffer size, while the copy uses its own array of
        // the copy buffer size.
        try (InputStream input = fileSystem.open(dropBoxPath, streamBufferSize)) {
          output = response.getOutputStream();
          long length = FileIOUtils.copy(input, output, new byte[copyBufferSize]);
          response.setHeader("Content-Length", Long.toString(length));
          // The notification is sent only after the copy completes without an exception.
          sendDropBoxNotification(dropBox, DropBoxNotificationUtils.DropBoxOperationType.DOWNLOAD, fileInfo);
        }
      } finally {
        // Flushes the response even when the copy fails, but only if the output stream was
        // obtained.
        if (output != null) {
          output.flush();
        }
      }
    } catch (IOException | UtilitiesException exception) {
      logDebug("Downloading exception.");

      if (Trace.isDebugEnabled(getClass())) {
        Trace.logException(this, exception, true);
      }

      throw new DropBoxException("Failed to download file.", exception);
    }

    logDebug("Downloading file {} finished.", path);
  }

  @Override
  public void downloadShared(String dropBoxName,
                             String resourceId,
                             int copyBufferSize,
                             int streamBufferSize,
                             HttpServletResponse response) {

    // Resolves a shared resource id to a path inside the named dropbox.
    DropBox dropBox = lookupDropBox(dropBoxName);
    DropBoxSharedResources.DropBoxSharedResource resource = dropBox.getSharedResources().getResourceById(resourceId);

    // A missing id and an expired one produce the same message, so the caller cannot tell which
    // applies.
    if (resource == null || resource.isExpired()) {
      throw new ForbiddenException("Resource with specified ID not found or access denied.");
    }

    // Delegates to download, so the full gate and the folder type check run again on the resolved
    // path.
    download(dropBoxName + "/" + resource.getPath(), copyBufferSize, streamBufferSize, response);
  }

  public void setDropBoxConfigurator(DropBoxConfigurator dropBoxConfigurator) {
    this.dropBoxConfigurator = dropBoxConfigurator;
  }

  /**
   * Built once per upload request; ServletFileUpload calls createItem for each multipart part in
   * order. State carries across parts: the dropbox and target directory are resolved from the
   * first file part. Every file item is kept in items so upload can report and clean up per file.
   * The target path comes from the constructor (query parameter) or from a "path" form field sent
   * before any file.
   */
  class DropBoxUploadFileItemFactory implements FileItemFactory {
    /**
     * Null until the first file part resolves it.
     */
    private DropBox dropBox;
    /**
     * Starts as the dropbox-qualified path, then is rewritten to the path inside the dropbox.
     */
    private String path;
    /**
     * Holds the "path" form field until the next file part reads it.
     */
    private PathFileItem pathFileItem;
    /**
     * Set after the directory and folder-type checks pass, so those checks run only for the first
     * file part.
     */
    private String fullPath;
    private List<DropBoxFileItem> items = new ArrayList<>();
    private BiFunction<String, String, String> fileNameConverter;
    /**
     * Already in bytes.
     */
    private int streamBufferSize;

    DropBoxUploadFileItemFactory(String path,
                                 BiFunction<String, String, String> fileNameConverter,
                                 int streamBufferSize) {
      this.path = path;
      this.fileNameConverter = fileNameConverter;
      this.streamBufferSize = streamBufferSize;
    }

    @Override
    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
      try {
        // The converter is applied once here with the request path and again below with the
        // resolved directory. The converters used by append and mput ignore their arguments, so
        // both calls yield the same name.
        fileName = this.fileNameConverter.apply(this.path, fileName);

        if (isFormField) {
          // A "path" field is honoured only before any file item. It clears the query path so the
          // form value replaces it; later "path" fields are kept as ordinary 10240-byte memory
          // items.
          if (fieldName.toLowerCase().equals("path") && items.size() == 0) {
            path = null;
            fullPath = null;
            this.pathFileItem = new PathFileItem(contentType, fieldName);
            return this.pathFileItem;
          } else {
            return new MemoryFileItemFactory.MemoryFileItem(contentType, fieldName, fileName, isFormField, 10240);
          }
        }

        // A file part with neither a query path nor a preceding "path" field is a 400.
        if ((path == null || path.length() == 0) && pathFileItem == null) {
          throw new DropBoxException("File path is not specified or located after file data in form parameters. In that case use query parameter 'path'.").status(400);
        }

        // Reads at most 10240 bytes of the path field in one read. The trailing zero bytes left in
        // the fixed array are stripped, and the field is cleared so it is read only once.
        if (pathFileItem != null) {
          byte[] valueBytes = new byte[10240];
          pathFileItem.getInputStream().read(valueBytes);
          path = HTTPUtils.removeTrailingNullsForString(valueBytes);
          pathFileItem = null;
          logDebug("Path in form data {}.", path);
        }

        // Only the first file part resolves the dropbox and turns path into a path inside it;
        // later parts reuse both.
        if (dropBox == null) {
          dropBox = checkAndGetDropBox(path);
          path = getDropBoxPath(path);
        }

        // The enabled and folder checks still run for every file part.
        checkDropBoxEnabled(dropBox.getName());

        DropBoxFolder folder = getDropBoxFolderAndPathAndThrowForbidden(dropBox, path).first;

        checkAccess(path, folder);

        try (FileSystem fileSystem = getFileSystem(dropBox)) {
          // First file part only: the target must be an existing directory (404) and its folder
          // must allow upload (403).
          if (fullPath == null) {
            fullPath = path;

            if (!fileSystem.isDirectory(fullPath)) {
              throw new DropBoxException("Target path '" + path + "' is not a directory.").status(404);
            }

            if (folder.getType() != FolderType.UPLOAD && folder.getType() != FolderType.UPLOAD_AND_DOWNLOAD) {
              throw new DropBoxException("Target folder '" + folder.getPath() + "' for path '" + path + "' is not allowed for upload.").status(403);
            }
          }
          logDebug("Uploading file {} to {}", fileName, path);

          fileName = fileNameConverter.apply(fullPath, fileName);

          // The constructor validates the name and computes the target paths. The item is added
          // before the existence check so that, if it fails, upload can attach the error to this
          // last item.
          DropBoxFileItem item = new DropBoxFileItem(fieldName, contentType, isFormField, fileName, folder);
          items.add(item);

          // Existing files are never overwritten; the upload is refused with 403.
          if (fileSystem.exists(item.targetFilePath)) {
            throw new DropBoxException("Target file '" + item.targetFilePath + "' already exists.").status(403);
          }

          return item;
        }
      } catch (Exception exception) {
        // DropBoxExceptions pass through unchanged so their HTTP status survives; anything else is
        // wrapped.
        if (exception instanceof DropBoxException) {
          throw (DropBoxException) exception;
        }

        throw new DropBoxException("Failed to upload file.", exception);
      }
    }

    /**
     * Marks the "path" form field as a 10240-byte in-memory item, so createItem can recognise and
     * read it later.
     */
    class PathFileItem extends MemoryFileItemFactory.MemoryFileItem {
      PathFileItem(String contentType, String fieldName) {
        super(contentType, fieldName, null, true, 10240);
      }
    }

    /**
     * A file part that streams straight into the dropbox; its content is never held here, so the
     * content accessors return null, 0 or false. exception records the first failure seen by its
     * output stream, so close can skip the rename and report that failure.
     */
    class DropBoxFileItem implements FileItem {
      private String fileName;
      private boolean isFormField;
      private String contentType;
      private String fieldName;
      private String targetFilePath;
      private String targetFilePathPart;
      private UploadedFile uploadedFile;
      private Exception exception;
      private DropBoxFolder folder;
      private DropBoxFileItemOutputStream outputStream;

      public DropBoxFileItem(String fieldName, String contentType, boolean isFormField, String fileName, DropBoxFolder folder) {
        this.fieldName = fieldName;
        this.contentType = contentType;
        this.isFormField = isFormField;
        this.fileName = fileName;
        this.folder = folder;

        // Resolves the name against the target directory and relativizes it back. An empty result
        // (name "" or ".") or one starting with ".." is rejected with 400. Example: path "in",
        // name "a/../../b" resolves to "b", relative "../b", so it is rejected.
        Path basePath = Paths.get(path).normalize();
        Path resolvedPath = Paths.get(path, fileName).normalize();
        Path relativePath = basePath.relativize(resolvedPath);
        if (relativePath.toString().isEmpty() || relativePath.startsWith("..")) {
          throw new DropBoxException("Invalid file name '" + fileName + "'.").status(400);
        }

        this.targetFilePath = resolvedPath.toString();
        // Data goes to "<target>_part_<millis>" and is renamed on close, so the final name only
        // appears once writing has finished.
        this.targetFilePathPart = this.targetFilePath + "_part_" + System.currentTimeMillis();

        uploadedFile = new UploadedFile();
        // Placeholder info with name and directory, replaced with the real file info after a
        // successful rename.
        uploadedFile.setFileInfo(new FileInfo(fileName, path));
      }

      @Override
      public OutputStream getOutputStream() throws IOException {
        // Created lazily and reused, so the part file is only created once the parser actually
        // asks for a stream.
        if (outputStream == null) {
          outputStream = new DropBoxFileItemOutputStream();
        }

        return outputStream;
      }

      @Override
      public String getContentType() {
        return contentType;
      }

      @Override
      public String getName() {
        return fieldName;
      }

      @Override
      public InputStream getInputStream() throws IOException {
        return null;
      }

      @Override
      public String getFieldName() {
        return fieldName;
      }

      @Override
      public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
      }

      @Override
      public boolean isFormField() {
        return isFormField;
      }

      @Override
      public void setFormField(boolean isFormField) {
        this.isFormField = isFormField;
      }

      @Override
      public boolean isInMemory() {
        return false;
      }

      @Override
      public long getSize() {
        return 0;
      }

      @Override
      public byte[] get() {
        return null;
      }

      @Override
      public String getString(String encoding) throws UnsupportedEncodingException {
        return null;
      }

      @Override
      public String getString() {
        return null;
      }

      @Override
      public void write(File file) throws Exception {

      }

      @Override
      public void delete() {

      }

      /**
       * Owns a file system opened in its constructor and closed in close(); writes go through a
       * BufferedOutputStream of streamBufferSize bytes.
       */
      class DropBoxFileItemOutputStream extends OutputStream {
        private final FileSystem fileSystem;
        private BufferedOutputStream outputStream;
        private long size = 0;

        DropBoxFileItemOutputStream() {
          FileSystem createdFileSystem = null;
          try {
            logDebug("Creating output stream to file {}, bufferSize1: {}B", targetFilePathPart, streamBufferSize);
            createdFileSystem = getFileSystem(dropBox);
            outputStream = new BufferedOutputStream(createdFileSystem.create(targetFilePathPart, false, null, streamBufferSize), streamBufferSize);
          } catch (Exception exception) {
            // If creating the part file fails, the file system is closed before the wrapped error
            // is thrown, so its accessor is not left open.
            if (createdFileSystem != null) {
              try {
                createdFileSystem.close();
              } catch (IOException closeException) {
                if (Trace.isDebugEnabled(getClass())) {
                  Trace.logException(this, closeException, true);
                }
              }
            }
            throw new DropBoxException("Failed to create part file '" + targetFilePathPart + "'.", exception);
          }
          fileSystem = createdFileSystem;
        }

        @Override
        public void write(int b) throws IOException {
          try {
            outputStream.write(b);
            size++;
          } catch (Exception exception) {
            throw new DropBoxException("Failed to write file.", exception);
          }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
          // A limit of zero or less means no limit. Example: limit 1000, size 900, len 200 gives
          // 1100 > 1000, so a 403 is raised before any byte is written.
          long fileSizeLimitInBytes = folder.getFileSizeLimitInBytes();
          if (fileSizeLimitInBytes > 0 && size + len > fileSizeLimitInBytes) {
            // Stored on the item so that close skips the rename and rethrows this error.
            exception = new DropBoxException("File exceeds maximum allowed size " + folder.getFolderSizeLimitString() + " for folder '" + folder.getPath() + "'.").status(403);
            throw (DropBoxException) exception;
          }

          try {
            outputStream.write(b, off, len);
            size = size + len;
          } catch (Exception exception) {
            throw new DropBoxException("Failed to write file.", exception);
          }
        }

        @Override
        public void close() {
          if (outputStream != null) {
            try {
              logDebug("Closing output stream to file {}", targetFilePathPart);
              outputStream.close();
              outputStream = null;
            } catch (Exception closeException) {
              // Keeps the first error, so a size-limit failure is not replaced by a later close
              // failure.
              if (exception == null) {
                exception = new DropBoxException("Failed to close file.", closeException);
              }
            }
          }

          if (exception == null) {
            try {
              // renameInternal is reached by casting to DropBoxFileSystem, so the file system
              // returned for this dropbox must be of that type.
              logDebug("Renaming file {} to {}", targetFilePathPart, targetFilePath);
              ((DropBoxFileSystem)fileSystem).renameInternal(targetFilePathPart, targetFilePath);
            } catch (Exception exception) {
              DropBoxFileItem.this.exception = new DropBoxException("Failed to rename part '" + targetFilePathPart + "' to '" + targetFilePath + "'.", exception);
            }
          }

          closeAndDeletePartFile();

          // A failure to read the new file's info is only logged; the upload still counts as
          // successful and is notified with the placeholder info.
          if (exception == null) {
            try {
              logDebug("Getting file info for file {}", targetFilePath);
              uploadedFile.setFileInfo(fileSystem.getInfo(targetFilePath));
            } catch (Exception exception) {
              logDebug("Failed to get file info for file '" + targetFilePath + "'.");
              if (Trace.isDebugEnabled(getClass())) {
                Trace.logException(this, exception, true);
              }
            }
            sendDropBoxNotification(dropBox, DropBoxNotificationUtils.DropBoxOperationType.UPLOAD, uploadedFile.getFileInfo());
          }

          // The file system close is always attempted, and its failure is only logged.
          try {
            fileSystem.close();
          } catch (IOException closeException) {
            if (Trace.isDebugEnabled(getClass())) {
              Trace.logException(this, closeException, true);
            }
          }

          if (exception != null) {
            throw (DropBoxException) exception;
          }
        }

        /**
         * Nulls the stream and part path once each step succeeds, so the repeated calls from close
         * and from upload's finally become no-ops. Failures are logged and never thrown, so it is
         * safe to call from a finally block.
         */
        public void closeAndDeletePartFile() {
          if (outputStream != null) {
            try {
              logDebug("Closing output stream to file {}", targetFilePathPart);
              outputStream.close();
              outputStream = null;
            } catch (Exception closeException) {
              logError("Failed to close part file output stream '" + targetFilePathPart + "'.");
              Trace.logException(this, closeException, true);
            }
          }

          try {
            if (targetFilePathPart != null) {
              logDebug("Removing file {}", targetFilePathPart);
              // Non-recursive delete: the part is a single file.
              fileSystem.delete(targetFilePathPart, false);
              targetFilePathPart = null;
            }
          } catch (Exception exception) {
            logError("Failed to delete part file '" + targetFilePathPart + "'.");
            Trace.logException(this, exception, false);
          }
        }
      }
    }
  }

  @Override
  public List<UploadedFile> upload(String path, int streamBufferSize, HttpServletRequest request, BiFunction<String, String, String> fileNameConverter) {
    // The default converter keeps the client's file name.
    if (fileNameConverter == null) {
      fileNameConverter = (folderPath, fileName) -> fileName;
    }

    // With a path given, the gate runs before parsing, so a bad target fails without reading the
    // body. Without one, the factory resolves the target from the form field.
    if (path != null && path.length() > 0) {
      DropBox dropBox = checkAndGetDropBox(path);
      String dropBoxPath = getDropBoxPath(path);

      checkDropBoxEnabled(dropBox.getName());

      DropBoxFolder folder = getDropBoxFolderAndPathAndThrowForbidden(dropBox, dropBoxPath).first;
      checkAccess(path, folder);
    }

    if (!MultipartFormDataHelper.isMultipartFormDataRequest(request)) {
      throw new BadRequestException("Upload file request should contain multipart form data.");
    }

    streamBufferSize = resolveBufferSize(streamBufferSize, BUFFER_SIZE_IN_KB);

    logDebug("Uploading to path {}, bufferSize1: {}KB", path, streamBufferSize);

    // KB to bytes, as in download.
    streamBufferSize = streamBufferSize << 10;

    DropBoxServiceImpl.DropBoxUploadFileItemFactory factory = new DropBoxUploadFileItemFactory(path, fileNameConverter, streamBufferSize);
    ServletFileUpload upload = new ServletFileUpload(factory);

    try {
      // Parsing drives createItem and writes each item's stream. Errors thrown by this code can
      // come back wrapped by the library, hence the unwrapping of the cause below.
      upload.parseRequest(request);
    } catch (Exception exception) {
      if (!(exception instanceof DropBoxException)) {
        if (exception.getCause() instanceof DropBoxException) {
          exception = (DropBoxException) exception.getCause();
        } else {
          exception = new DropBoxException("File upload failed.", exception);
        }
      }

      logDebug("Uploading exception.");

      if (Trace.isDebugEnabled(getClass())) {
        Trace.logException(this, exception, true);
      }

      // With zero or one item the error is thrown to the caller. With more, earlier files are
      // already stored, so the error and its causes are attached to the last item and the partial
      // result is returned. Example: three files where the third exceeds the limit gives two saved
      // files plus one error entry.
      if (factory.items.size() <= 1) {
        throw (RuntimeException) exception;
      }

      DropBoxServiceImpl.DropBoxUploadFileItemFactory.DropBoxFileItem item =
              factory.items.get(factory.items.size() - 1);
      item.uploadedFile.setError(exception.getMessage());
      item.uploadedFile.setCauses(AbstractExceptionMapper.getCauses(exception).toArray(new String[0]));
    } finally {
      // Cleans up the part files of every item that opened a stream; completed items already
      // cleared their part path, so nothing happens for them.
      factory.items.forEach(i -> {if (i.outputStream != null) {i.outputStream.closeAndDeletePartFile();}});
    }

    logDebug("Uploading file to {} finished.", path);
    // One UploadedFile per file item, in request order; form fields are not included.
    return factory.items.stream().map(i -> i.uploadedFile).collect(Collectors.toList());
  }

  @Override
  public List<UploadedFile> append(String targetPath,
                                   String targetFileName,
                                   FileCodec.FileCodecType codec,
                                   Boolean close,
                                   int streamBufferSize,
                                   HttpServletRequest request) {

    // The original extension is kept last in every derived name. Example: "data.csv" gives part
    // "data.csv.part.csv", chunk "data.csv.part.<millis>.csv" and merge result
    // "data.csv.merged.<millis>.csv".
    String fileNameExtension = FilenameUtils.getExtension(targetFileName);
    String fileNameExtensionAppend = fileNameExtension != null && fileNameExtension.length() > 0 ? "." + fileNameExtension : "";

    String targetPathInDropBox = getDropBoxPath(targetPath);
    String targetFilePathInDropBox = targetPathInDropBox + "/" + targetFileName;
    String targetFileNamePart = targetFileName + ".part" + fileNameExtensionAppend;
    String targetFilePartPathInDropBox = targetPathInDropBox + "/" + targetFileNamePart;

    String targetFileNamePartTmp = targetFileName + ".part." + System.currentTimeMillis() + fileNameExtensionAppend;
    String targetFilePartTmpPathInDropBox = targetPathInDropBox + "/" + targetFileNamePartTmp;

    String targetFilePartMergedTmpPathInDropBox = targetPathInDropBox + "/" + targetFileName + ".merged." + System.currentTimeMillis() + fileNameExtensionAppend;

    // The chunk is stored under the temporary name whatever the client called it. Only the first
    // result is inspected, and an upload error is returned as is.
    List<UploadedFile> uploadResult = upload(targetPath, streamBufferSize, request, (folderPath, fileName) -> targetFileNamePartTmp);
    if (uploadResult.size() == 0 || uploadResult.get(0).getError() != null) {
      return uploadResult;
    }

    try {
      DropBox dropBox = checkAndGetDropBox(targetPath);

      try (FileSystem fileSystem = getFileSystem(dropBox)) {
        // If the final file already exists, the new chunk is deleted without notifications and the
        // call fails with 400.
        if (fileSystem.exists(targetFilePathInDropBox)) {
          DropBoxFileSystemWithNotifications.withDisabledNotifications(fileSystem).delete(targetFilePartTmpPathInDropBox, false);
          throw new DropBoxException("Target file already exist.").status(400);
        }

        logDebug("Merging tmp part file {} and {} to {}.", targetFilePartTmpPathInDropBox, targetFilePartPathInDropBox, targetFilePartMergedTmpPathInDropBox);
        // An existing part is merged with the new chunk into the merge file using codec, on file
        // systems with notifications disabled; a first chunk is just renamed there.
        if (fileSystem.exists(targetFilePartPathInDropBox)) {
          MergeFilesOperation.mergeFiles(file -> DropBoxFileSystemWithNotifications.withDisabledNotifications(getFileSystem(dropBox)), Arrays.asList(targetFilePartPathInDropBox, targetFilePartTmpPathInDropBox), targetFilePartMergedTmpPathInDropBox, codec, null, true);
        } else {
          DropBoxFileSystemWithNotifications.withDisabledNotifications(fileSystem).rename(targetFilePartTmpPathInDropBox, targetFilePartMergedTmpPathInDropBox);
        }

        logDebug("Renaming tmp merged file {} to {}.", targetFilePartMergedTmpPathInDropBox, targetFilePartPathInDropBox);
        // The old part is removed first, then the merged file takes its name, so the part name is
        // briefly absent between the two steps.
        if (fileSystem.exists(targetFilePartPathInDropBox)) {
          fileSystem.delete(targetFilePartPathInDropBox, true);
        }

        DropBoxFileSystemWithNotifications.withDisabledNotifications(fileSystem).rename(targetFilePartMergedTmpPathInDropBox, targetFilePartPathInDropBox);

        // The reported name is the current part name, or the final name once close is set.
        uploadResult.get(0).getFileInfo().setName(targetFileNamePart);

        if (close) {
          logDebug("Renaming tmp part file {} to {}.", targetFilePartPathInDropBox, targetFilePathInDropBox);
          // This final rename uses the plain file system, unlike the intermediate steps that are
          // wrapped with withDisabledNotifications.
          fileSystem.rename(targetFilePartPathInDropBox, targetFilePathInDropBox);

          uploadResult.get(0).getFileInfo().setName(targetFileName);
        }
      }
    } catch (Exception exception) {
      // Same unwrapping as upload, so a DropBoxException keeps its status.
      if (!(exception instanceof DropBoxException)) {
        if (exception.getCause() instanceof DropBoxException) {
          exception = (DropBoxException) exception.getCause();
        } else {
          exception = new DropBoxException("File upload failed.", exception);
        }
      }

      throw (DropBoxException) exception;
    }

    return uploadResult;
  }

  @Override
  public List<UploadedFile> mput(String targetPath,
                                 String targetFileName,
                                 FileCodec.FileCodecType codec,
                                 int partId,
                                 Boolean close,
                                 int streamBufferSize,
                                 HttpServletRequest request) {
    try {
      // The helper's upload adds its results here, and they are returned on success or read back
      // from MputException.
      List<UploadedFile> uploadResult = new ArrayList<>();

      String resultFileName = MputDropBoxOperation.mput(
              new MputDropBoxOperation.MputHelper() {

                @Override
                public DropBox checkAndGetDropBox(String targetFile) {
                  // Ignores its argument and always resolves targetPath.
                  return DropBoxServiceImpl.this.checkAndGetDropBox(targetPath);
                }

                @Override
                public FileSystem getFileSystem(DropBox dropBox) {
                  return DropBoxServiceImpl.this.getFileSystem(dropBox);
                }

                @Override
                public void uploadFile(String sourceFile, String targetPathInDropBox, String targetFileNamePart) {
                  // Stores the request body under the name chosen by the mput operation. A missing
                  // or failed result is thrown as MputException and caught below, so the caller
                  // gets the result list rather than an exception.
                  uploadResult.addAll(DropBoxServiceImpl.this.upload(targetPath, streamBufferSize, request, (folderPath, fileName) -> targetFileNamePart));
                  if (uploadResult.size() != 0 && uploadResult.get(0).getError() == null) {
                    return;
                  }

                  throw new MputException(uploadResult);
                }
              },
              null,
              targetPath + "/" + targetFileName,
              partId,
              codec,
              close);

      // Reports the file name that the mput operation returned.
      uploadResult.get(0).getFileInfo().setName(resultFileName);

      return uploadResult;
    } catch (MputException exception) {
      return exception.getUploadResult();
    }
  }

  private void sendDropBoxNotification(DropBox dropBox, DropBoxNotificationUtils.DropBoxOperationType operationType, FileInfo fileInfo) {
    // The notification carries the current user and this acceptor's configured name.
    DropBoxNotificationUtils.sendDropBoxNotification(fabricConnection, dropBox, fabricConnection.getUserName(), dropBoxConfigurator.getAcceptorConfiguration().getName(), operationType, fileInfo);
  }

  /**
   * Works in KB: zero or less becomes the default, and anything above 102400 is clamped with a
   * logged warning. Example: 0 gives 1024, 500 stays 500, 200000 gives 102400.
   */
  private int resolveBufferSize(int bufferSize, int defaultSize) {
    if (bufferSize <= 0) {
      bufferSize = defaultSize;
    }
    if (bufferSize > BUFFER_SIZE_IN_KB_MAX) {
      Trace.logError(this, "WARNING: buffer size " + bufferSize + " is greater than max allowed " + BUFFER_SIZE_IN_KB_MAX + ".");
      bufferSize = BUFFER_SIZE_IN_KB_MAX;
    }
    return bufferSize;
  }

  private FileSystem getFileSystem(DropBox dropBox) {
    // A new accessor per call. For a proxy, closing the file system also closes the accessor; if
    // creation fails, the accessor is closed before the error propagates.
    DropBoxAccessor accessor = RuntimeContext.getInstance().
            getDropBoxManagerRemote().createDropBoxAccessor(dropBox.getName());

    try {
      FileSystem fileSystem = accessor.createFileSystem(fabricConnection.getUserName(), DropBoxAccessor.DropBoxPathNotation.FOLDERS);
      if (fileSystem instanceof DropBoxFileSystemProxy) {
        ((DropBoxFileSystemProxy) fileSystem).setCloseAccessorOnClose();
      }
      return fileSystem;
    } catch (Exception exception) {
      accessor.close();
      throw exception;
    }
  }

  /**
   * Example: "box/in/a.txt" gives "box". A path with no segments is a 400.
   */
  private String getDropBoxName(String path) {
    Path pathPath = Paths.get(DropBoxUtils.normalizePath(path));
    if (pathPath == null || pathPath.getNameCount() <= 0) {
      throw new DropBoxException("Invalid path '" + path + "'. Doesn't contain dropbox name.").status(400);
    }

    return pathPath.getName(0).toFile().getName();
  }

  /**
   * Returns the normalized rest after the dropbox name, or "." when only the name is given.
   * Example: "box" gives "."; "box/in/a.txt" gives the normalized form of "in/a.txt".
   */
  private String getDropBoxPath(String path) {
    Path pathPath = Paths.get(DropBoxUtils.normalizePath(path));
    if (pathPath.getNameCount() <= 0) {
      throw new DropBoxException("Invalid path '" + path + "'. Doesn't contain dropbox name.").status(400);
    }

    if (pathPath.getNameCount() == 1) {
      return ".";
    }

    return DropBoxUtils.normalizePath(pathPath.subpath(1, pathPath.getNameCount()).toString());
  }

  /**
   * Acceptor-wide switch; when it is off, every path-based call answers 404.
   */
  private void checkDropBoxEnabled() {
    if (!dropBoxConfigurator.getAcceptorConfiguration().isEnableDropBox()) {
      throw new DropBoxException("DropBox is not enabled on this acceptor.").status(404);
    }
  }

  /**
   * Returns true for every name, so checkDropBoxAttached never throws and listDropBoxes filters on
   * the enabled state alone.
   */
  private boolean isDropBoxAttached(String name) {
    return true;
  }

  private void checkDropBoxAttached(String name) {
    if (!isDropBoxAttached(name)) {
      throw new DropBoxException("DropBox '" + name + "' name is not attached to this acceptor.").status(404);
    }
  }

  /**
   * A disabled dropbox gets 403, while a missing one gets 404 from lookupDropBox.
   */
  private void checkDropBoxEnabled(String name) {
    if (!isDropBoxEnabled(name)) {
      throw new DropBoxException("DropBox '" + name + "' is disabled.").status(403);
    }
  }

  /**
   * Any lookup failure, including a missing dropbox, counts as disabled.
   */
  private boolean isDropBoxEnabled(String name) {
    try {
      return lookupDropBox(name).isEnabled();
    } catch (Exception ignored) {
    }
    return false;
  }

  /**
   * The acceptor check runs first, so a disabled acceptor answers 404 before the path is even
   * parsed.
   */
  private DropBox checkAndGetDropBox(String path) {
    checkDropBoxEnabled();
    String name = getDropBoxName(path);

    checkDropBoxAttached(name);

    return lookupDropBox(name);
  }

  private DropBox lookupDropBox(String name) {
    DropBox dropBox = RuntimeContext.getInstance().getDropBoxManagerRemote().lookupDropBox(name);

    if (dropBox == null) {
      throw new DropBoxException("DropBox with name '" + name + "' doesn't exist.").status(404);
    }

    return dropBox;
  }

  /**
   * Only rejects a missing or DISABLED folder; the upload and download type checks are left to the
   * callers.
   */
  private void checkAccess(String path, DropBoxFolder folder) {
    if (folder == null) {
      throw new DropBoxException("Target folder for path '" + path + "' doesn't exist.").status(403);
    }

    if (folder.getType() == FolderType.DISABLED) {
      throw new DropBoxException("Target folder for path '" + path + "' is disabled.").status(403);
    }
  }

  /**
   * Any failure to resolve the folder is rethrown as 403 with the same message.
   */
  private Pair<DropBoxFolder, String> getDropBoxFolderAndPathAndThrowForbidden(DropBox dropBox, String path) {
    try {
      return DropBoxUtils.getDropBoxFolderAndPath(dropBox, path);
    } catch (Exception exception) {
      throw new ForbiddenException(exception.getMessage());
    }
  }

  /**
   * All logging goes through the configurator, so it must be set before any call.
   */
  private void logDebug(String message, Object... args) {
    dropBoxConfigurator.logDebug(message, args);
  }

  private void logInfo(String message, Object... args) {
    dropBoxConfigurator.logInfo(message, args);
  }

  private void logError(String message, Object... args) {
    dropBoxConfigurator.logError(message, args);
  }
}
