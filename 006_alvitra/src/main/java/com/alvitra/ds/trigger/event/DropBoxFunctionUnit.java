/*
 * Exposes drop box file operations (list, upload, download, copy, move, rename, delete, create,
 * existence and info checks) as named functions of one function unit. The constructor registers
 * eleven entries, each a nested class with static metadata and a doGetResult body. A caller first
 * binds an entry to a drop box with withDropBoxName. getResult then opens a FileSystem for that
 * drop box, passes it to the entry's doGetResult, and closes it when the call ends. Each entry
 * checks the runtime types of its arguments, passes paths through BufferUtils.unslashPath, and
 * delegates to FileSystem.
 */
package com.alvitra.ds.trigger.event;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.parser.expression.Expression;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.session.SessionData;
import com.alvitra.ds.types.Type;
import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.FileSystemProvider;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.utils.UtilitiesException;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.sys.Void;
import com.alvitra.sef.dropbox.DropBoxUtils;
import com.alvitra.sef.evtrigger.function.expression.function.FunctionMetaData;
import com.alvitra.sef.evtrigger.function.expression.function.FunctionsUnitType;
import com.alvitra.sef.evtrigger.function.types.TypeFactory;
import com.alvitra.tools.lexer.BufferUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Function unit of type DROPBOX; holds one prototype entry per supported drop box function.
 */
public class DropBoxFunctionUnit extends FunctionUnit {
  
  /**
   * Constructor.
   */
  public DropBoxFunctionUnit() {
    // The unit type passed here is what identifies this group of functions to the base
    // FunctionUnit.
    super(FunctionsUnitType.DROPBOX);

    // The registered entries have no drop box name, so calling getResult on them directly throws
    // until withDropBoxName produces a bound copy.
    addEntry(new LsFunctionUnitEntry());
    addEntry(new PutFunctionUnitEntry());
    addEntry(new GetFunctionUnitEntry());
    addEntry(new CopyFunctionUnitEntry());
    addEntry(new MoveFunctionUnitEntry());
    addEntry(new RenameFunctionUnitEntry());
    addEntry(new DeleteFunctionUnitEntry());
    addEntry(new CreateFileFunctionUnitEntry());
    addEntry(new CreateDirectoryFunctionUnitEntry());
    addEntry(new ExistsFunctionUnitEntry());
    addEntry(new GetInfoFunctionUnitEntry());
  }
  

  /**
   * Base class for dropbox function
   */
  public abstract static class AbstractDropBoxFunctionUnitEntry extends AbstractFunctionUnitEntry {
    
    /**
     * The annotation only silences the compiler warning that this field hides another of the same
     * name. The value stays null until set on a copy made by withDropBoxName, and getResult
     * refuses to run without it.
     */
    @SuppressWarnings("hiding")
    protected String dropBoxName;
    
    /**
     * The function name is taken from the entry's metadata, so for LsFunctionUnitEntry it is "ls".
     */
    public String getName() {
      return this.getMetaData().getFunctionName();
    }
    
    /**
     * Returns a new instance instead of changing this one, so a registered prototype stays unbound
     * and can be bound to several drop boxes, one copy each.
     */
    public FunctionUnitEntry withDropBoxName(String dropBoxName) {
      AbstractDropBoxFunctionUnitEntry result = clone();
      result.dropBoxName = dropBoxName;
      return result;
    }

    /**
     * Template method shared by all entries: validate the binding, open the drop box file system,
     * delegate to doGetResult, then close the file system.
     */
    @Override
    public Object getResult(Session session, Object[] parameters, Expression[] children) {

      // Checked before any file system is created, so an unbound entry fails fast with a
      // DataspaceException.
      if (dropBoxName == null)
        throw new DataspaceException("DropBox name is not specified.");
      
      // The file system URL is built from the bound drop box name with an empty second argument to
      // getDropBoxURL. Try-with-resources closes the file system after doGetResult returns or
      // throws.
      try (FileSystem fileSystem = SessionData.createDropBoxFileSystem(session, 
            new String[] { DropBoxUtils.getDropBoxURL(dropBoxName, "") })) {
        return doGetResult(fileSystem, session, parameters, children);
      } catch(IOException e) {
        throw new DataspaceException(e);
      }
    }
    
    /**
     * Subclasses get an already open file system owned by getResult and should not close it
     * themselves; they may throw IOException and leave the wrapping to getResult.
     */
    protected abstract Object doGetResult(FileSystem fileSystem, 
        Session session, Object[] parameters, Expression[] children) throws IOException;
    
    /**
     * Creates a fresh instance by reflection, so every subclass needs an accessible no-argument
     * constructor. No field is copied, which is why withDropBoxName sets dropBoxName on the result
     * itself.
     */
    @Override
    protected AbstractDropBoxFunctionUnitEntry clone() {
      try {
        return ((AbstractDropBoxFunctionUnitEntry)getClass().newInstance());
      } catch (Exception ex) {
        // Reflection failures, such as a missing no-argument constructor, surface as an unchecked
        // RuntimeException.
        throw new RuntimeException(ex);
      }
    }
  }
  
  /**
   * LsFunctionUnitEntry
   */
  public static class LsFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    /**
     * Built once when the class loads and shared by every bound copy of the entry.
     */
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      // Metadata holds the function name, declared return type, argument list and help text. Here
      // "recursive" is optional, so both one- and two-argument calls match.
      return new FunctionMetaData(
          "ls",
          TypeFactory.LIST,
          FunctionMetaData.Arguments.builder()
            .add("directory", TypeFactory.STRING, "directory to list")
            .addOptional("recursive", TypeFactory.BOOLEAN, "recursive or not")
            .build(),
          "Returns list of files in specified folder.\n"
          + "\n"
          + "Samples:\n"
          + "\n"
          + "   ls('.')\n"
          + "   ls('.', true)\n"
          + "   ls('*.txt')\n"
          + "   ls('some/path/*.csv')");  
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      // A new array is built on every call, so a caller that changes the returned array does not
      // affect later calls.
      return new short[] {
          786,
          788,
          842,
          2,
          774,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      // The result is the list object returned by FileSystem.list, so the generic OTHER type is
      // reported.
      return Type.OTHER;
    }

    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      
      // Defaults to a non-recursive listing when the second argument is absent or null.
      boolean recursive = false;
      // A null first argument also fails this instanceof test and is rejected.
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      // The length check allows a call with only the directory argument; a present but non-Boolean
      // second argument is an error.
      if ((parameters.length > 1) && (parameters[1] != null)) {
        if (!(parameters[1] instanceof Boolean))
          throw new DataspaceException("Seconds argument should be a boolean.");
        else
          recursive = ((Boolean)parameters[1]).booleanValue();
      }
      // The path, which may hold a pattern such as '*.txt' per the help text, goes to list after
      // normalization.
      String path = BufferUtils.unslashPath((String)parameters[0]);
      return fileSystem.list(path, recursive);
    }
  }

  /**
   * PutFunctionUnitEntry
   */
  public static class PutFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "put",
          TypeFactory.VOIDTYPE,
          FunctionMetaData.Arguments.builder()
            .add("localFile", TypeFactory.STRING, "source local file")
            .add("targetFile", TypeFactory.STRING, "target file or directory")
            .build(),
          "Copies local file to target dropbox file or directory.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          774,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.SQL_ALL_TYPES;
    }

    /**
     * Uploads a local file into the drop box; the source is read through the session and the
     * target is written through the drop box file system.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      
      // Both paths must be strings; null fails the instanceof check.
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      if (!(parameters[1] instanceof String))
        throw new DataspaceException("Second argument should be a path.");
      
      // File is used only to split and join path strings. The source name is needed when the
      // target turns out to be a directory.
      File sourceFile = new File(BufferUtils.unslashPath((String)parameters[0]));
      File targetFile = new File(BufferUtils.unslashPath((String)parameters[1]));

      // Target resolution: an existing file is an error, and an existing directory receives the
      // source's file name. For example, put('data/a.csv', 'inbox') with inbox a directory writes
      // inbox/a.csv and fails if that already exists. A target that does not exist is used as
      // given.
      if (fileSystem.exists(targetFile.getPath())) {
        FileInfo info = fileSystem.getInfo(targetFile.getPath());
        if (info.isFile())
          throw new java.io.IOException("Target file already exist.");
        else {
          targetFile = new File(targetFile.getPath(), sourceFile.getName());
          if (fileSystem.exists(targetFile.getPath()))
            throw new java.io.IOException("Target file already exist.");
        }
      }

      // Opens the local source through SessionData before creating the target, so a missing source
      // fails without creating an empty drop box file.
      try (InputStream sourceInputStream = SessionData.createFileInputStream(session, sourceFile.getPath(), false, true, null)) {
        // Nested try blocks close in reverse order: the buffered stream first, flushing its buffer
        // into outputStream, then outputStream, then the source stream.
        try(OutputStream outputStream = fileSystem.create(targetFile.getPath())) {
          try(BufferedOutputStream bos = new BufferedOutputStream(outputStream)) {
            FileIOUtils.copy(new BufferedInputStream(sourceInputStream), bos);
          }
        } catch(UtilitiesException e) {
          throw new IOException(e);
        }
      }
      // A Void instance is returned rather than null to signal a completed call with no value.
      return new Void();
    }
  }
  
  /**
   * GetFunctionUnitEntry
   */
  public static class GetFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "get",
          TypeFactory.VOIDTYPE,
          FunctionMetaData.Arguments.builder()
            .add("remoteFile", TypeFactory.STRING, "remote source file")
            .add("localFile", TypeFactory.STRING, "target local file or directory")
            .build(),
          "Copies remote file to target local file or directory.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          774,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.SQL_ALL_TYPES;
    }

    /**
     * Downloads a drop box file to a target opened through a second file system chosen for the
     * local target path.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      if (!(parameters[1] instanceof String))
        throw new DataspaceException("Second argument should be a path.");
      
      File sourceFile = new File(BufferUtils.unslashPath((String)parameters[0]));
      File targetFile = new File(BufferUtils.unslashPath((String)parameters[1]));

      // The target file system comes from FileSystemProvider using the runtime context and the
      // target path. It is separate from the drop box file system and is closed when this block
      // ends.
      try(FileSystem targetFileSystem = new FileSystemProvider(RuntimeContext.getInstance()).createFileSystem(session, targetFile.getPath())) {
      
        // Same target resolution as put, checked against the target file system. For example,
        // get('reports/r.pdf', 'out') with out a directory writes out/r.pdf.
        if (targetFileSystem.exists(targetFile.getPath())) {
          FileInfo info = targetFileSystem.getInfo(targetFile.getPath());
          if (info.isFile())
            throw new java.io.IOException("Target file already exist.");
          else {
            targetFile = new File(targetFile.getPath(), sourceFile.getName());
            if (targetFileSystem.exists(targetFile.getPath()))
              throw new java.io.IOException("Target file already exist.");
          }
        }
  
        // The source is opened on the drop box file system given by getResult.
        try (InputStream sourceInputStream = fileSystem.open(sourceFile.getPath())) {
          try(OutputStream outputStream = targetFileSystem.create(targetFile.getPath())) {
            try(BufferedOutputStream bos = new BufferedOutputStream(outputStream)) {
              FileIOUtils.copy(new BufferedInputStream(sourceInputStream), outputStream);
            }
          } catch (UtilitiesException e) {
            throw new IOException(e);
          }
        }
      }
      return new Void();
    }
  }
  
  /**
   * CopyFunctionUnitEntry
   */
  public static class CopyFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "copy",
          TypeFactory.VOIDTYPE,
          FunctionMetaData.Arguments.builder()
            .add("src", TypeFactory.STRING, "source file")
            .add("target", TypeFactory.STRING, "target file or directory")
            .build(),
          "Copies source file to target file or  directory.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          774,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.SQL_ALL_TYPES;
    }

    /**
     * Copies within the same drop box; both paths are normalized, and how an existing target is
     * handled is left to FileSystem.copy.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      if (!(parameters[1] instanceof String))
        throw new DataspaceException("Second argument should be a path.");
      
      // Both arguments go through unslashPath before the call, the same normalization used by
      // every entry.
      fileSystem.copy(BufferUtils.unslashPath((String)parameters[0]), BufferUtils.unslashPath((String)parameters[1]));
      
      return new Void();
    }
  }
  
  /**
   * MoveFunctionUnitEntry
   */
  public static class MoveFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "move",
          TypeFactory.VOIDTYPE,
          FunctionMetaData.Arguments.builder()
            .add("src", TypeFactory.STRING, "source file")
            .add("target", TypeFactory.STRING, "target file or directory")
            .build(),
          "Moves source file to target file or  directory.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          774,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.SQL_ALL_TYPES;
    }

    /**
     * Moves within the same drop box, delegating the whole operation to FileSystem.move after the
     * argument checks.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      if (!(parameters[1] instanceof String))
        throw new DataspaceException("Second argument should be a path.");
      
      fileSystem.move(BufferUtils.unslashPath((String)parameters[0]), BufferUtils.unslashPath((String)parameters[1]));
      
      return new Void();
    }
  }
  
  /**
   * RenameFunctionUnitEntry
   */
  public static class RenameFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "rename",
          TypeFactory.VOIDTYPE,
          FunctionMetaData.Arguments.builder()
            .add("src", TypeFactory.STRING, "source file")
            .add("target", TypeFactory.STRING, "target file")
            .build(),
          "Renames source file to target file.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          774,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.SQL_ALL_TYPES;
    }

    /**
     * Renames within the same drop box through FileSystem.rename; the help text says the target is
     * a file, not a directory.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      if (!(parameters[1] instanceof String))
        throw new DataspaceException("Second argument should be a path.");
      
      fileSystem.rename(BufferUtils.unslashPath((String)parameters[0]), BufferUtils.unslashPath((String)parameters[1]));
      
      return new Void();
    }
  }

  /**
   * DeleteFunctionUnitEntry
   */
  public static class DeleteFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      // Both arguments are declared with add, not addOptional, so the recursive flag is required
      // here, unlike in ls.
      return new FunctionMetaData(
          "delete",
          TypeFactory.BOOLEAN,
          FunctionMetaData.Arguments.builder()
            .add("< file or directory>", TypeFactory.STRING, "file or directory to delete")
            .add("recursive", TypeFactory.BOOLEAN, "delete subdirectories or not")
            .build(),
          "Deletes specified file or directory.\n"
          + "\n"
          + "Samples:\n"
          + "\n"
          + "  delete('file1.txt', false)\n"
          + "  delete('myfolder', true)\n"
          + "  delete('*.xml', false)\n"
          + "  delete('somefolder/*.xml', false)\n");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          774,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      // Reports a boolean result, matching the value returned by FileSystem.delete.
      return Type.SQL_BOOLEAN;
    }

    /**
     * The help samples include patterns such as '*.xml', so one call may name several entries; the
     * path is passed to delete as written after normalization.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      // No default is applied: a missing or null flag fails this check.
      if (!(parameters[1] instanceof Boolean))
        throw new DataspaceException("Second argument should be a boolean.");
      return fileSystem.delete(BufferUtils.unslashPath((String)parameters[0]), ((Boolean)parameters[1]));
    }
  }

  /**
   * CreateFileFunctionUnitEntry
   */
  public static class CreateFileFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "createFile",
          TypeFactory.VOIDTYPE,
          FunctionMetaData.Arguments.builder()
            .add("filepath", TypeFactory.STRING, "file path")
            .build(),
          "Creates file with specified name.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.SQL_ALL_TYPES;
    }

    /**
     * Creates an empty file at the given drop box path through FileSystem.createNewFile and
     * returns Void.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      fileSystem.createNewFile(BufferUtils.unslashPath((String)parameters[0]));
      return new Void();
    }
  }
  
  /**
   * CreateDirectoryFunctionUnitEntry
   */
  public static class CreateDirectoryFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "createDirectory",
          TypeFactory.VOIDTYPE,
          FunctionMetaData.Arguments.builder()
            .add("directoryPath", TypeFactory.STRING, "directory path")
            .build(),
          "Creates directory with specified name.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.SQL_ALL_TYPES;
    }

    /**
     * Creates a directory at the given drop box path through FileSystem.mkdir and returns Void.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      fileSystem.mkdir(BufferUtils.unslashPath((String)parameters[0]));
      return new Void();
    }
  }

  /**
   * ExistsFunctionUnitEntry
   */
  public static class ExistsFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "exists",
          TypeFactory.BOOLEAN,
          FunctionMetaData.Arguments.builder()
            .add("path", TypeFactory.STRING, "file or directory path")
            .build(),
          "Check if specified file or directory exist.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.SQL_BOOLEAN;
    }

    /**
     * Returns the boolean from FileSystem.exists directly, boxed as the Object result.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      return fileSystem.exists(BufferUtils.unslashPath((String)parameters[0]));
    }
  }
  
  /**
   * GetInfoFunctionUnitEntry
   */
  public static class GetInfoFunctionUnitEntry extends AbstractDropBoxFunctionUnitEntry {
  
    /**
     * Metadata declares a semantic type built from FileInfo, so expressions can treat the result
     * as file information.
     */
    private static final FunctionMetaData metadata = createMetaData();
    
    private static FunctionMetaData createMetaData() {
      return new FunctionMetaData(
          "getInfo",
          TypeFactory.createSemanticTypeType(FileInfo.class),
          FunctionMetaData.Arguments.builder()
            .add("path", TypeFactory.STRING, "file or directory path")
            .build(),
          "Returns info for specified entry.");
    }
    
    @Override
    public FunctionMetaData getMetaData() {
      return metadata;
    }
  
    @Override
    public short[] getParameters() {
      return new short[] {
          786,
          788,
          772,
      };
    }

    @Override
    public Type resolveReturnDataType(Session session, Expression[] children) {
      return Type.OTHER;
    }

    /**
     * Returns the FileInfo object from the drop box file system, for a file or a directory path.
     */
    @Override
    public Object doGetResult(FileSystem fileSystem, Session session,
        Object[] parameters, Expression[] children) throws IOException {
      if (!(parameters[0] instanceof String))
        throw new DataspaceException("First argument should be a path.");
      return fileSystem.getInfo(BufferUtils.unslashPath((String)parameters[0]));
    }
  }
}
