/*
 * Describes one step of a file transfer or file-system operation exchanged with the file request
 * consumer, chosen by a FileOperation value. Transfers are split into segments: length is the
 * current segment, lengthProcessed is the sum of earlier segments, and lengthTotal is the whole
 * file. getText combines these three into progress lines such as a percentage. The length field
 * also doubles as a not-supported marker through setNotSupported. Other fields carry operands for
 * listing, copying, moving, ownership and permission changes, and most of the later setters return
 * this for chaining.
 */
package com.alvitra.sdo.operation;

import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.FilePermissions;
import com.alvitra.lib.utils.StringUtils;
import com.alvitra.slex.lang.completion.DSLCompletion;

import java.util.List;

/** 
 * The <code>SLFileMessage</code> class provides a message structure used 
 * to transfer file streams. 
 */
public class SLFileMessage extends SLMessage {

  public static final String EVENT_ID = "e.sys.sl.FileMessage";

  public static final long OPERATION_NOT_SUPPORTED = -1234;

  /**
   * Get the name of the request consumer for this message type.
   * @return The name of the consumer used to consume this type of messages.
   */
  public static String getRequestConsumerName() {
    return "sys$SlangFileRequestConsumer";
  }

  public static enum FileOperation {
    OPEN_FOR_READ,
    OPEN_FOR_WRITE,
    OPEN_FOR_APPEND,
    CREATE,
    READ,
    WRITE,
    SKIP,
    AVAILABLE_FOR_READ,
    CLOSE_READING,
    CLOSE_WRITING,
    EXISTS,
    IS_DIRECTORY,
    LIST_DIRECTORY,
    CREATE_DIRECTORY,
    REMOVE,
    COMPLETE,
    FILE_SYSTEM_GET_FILE_INFO,
    FILE_SYSTEM_LIST,
    FILE_SYSTEM_COPY,
    FILE_SYSTEM_MOVE,
    FILE_SYSTEM_RENAME,
    FILE_SYSTEM_SET_OWNER,
    FILE_SYSTEM_SET_PERMISSIONS,
    FILE_SYSTEM_CREATE_NEW_FILE
  };

  
  /**
   * Must be set before getText, which switches on it and throws NullPointerException when it is
   * null.
   */
  private FileOperation operation;
  private String filename;
  /**
   * The current segment length of the file.
   */
  private long length;
  /**
   * The total length of the file.
   */
  private long lengthTotal;
  /**
   * The currently processed length of the file (not including the current segment).
   */
  private long lengthProcessed;

  private byte[] bytes;

  private List<String> files;
  /**
   * -1 is the value before setTimeout is called; no code here interprets it.
   */
  private long timeout = -1;

  private DSLCompletion completion = null;
  private boolean isError = false;
  private boolean verbose = true; 
  private FileInfo[] fileInfos;
  private FilePermissions permissions;
  private boolean recursive;
  private String dstFilename;
  private String username;
  private String groupname;
  private boolean overwrite = false;
  private String sessionName;
  private String resourceName;

  
  public SLFileMessage() { }

  public byte[] getBytes() {
    return bytes;
  }

  public void setBytes(byte[] bytes) {
    this.bytes = bytes;
  }

  public FileOperation getOperation() {
    return operation;
  }

  public void setOperation(FileOperation operation) {
    this.operation = operation;
  }
  
  public void setFilename(String filename) {
    this.filename = filename;
  }
  
  public String getFilename() {
    return this.filename;
  }
  
  public long getLength() {
    return this.length;
  }

  public void setLength(long length) {
    this.length = length;
  }
  
  public long getLengthTotal() {
    return this.lengthTotal;
  }
  
  public void setLengthTotal(long length) {
    this.lengthTotal = length;
  }

  public long getLengthProcessed() {
    return this.lengthProcessed;
  }

  public void setLengthProcessed(long lengthProcessed) {
    this.lengthProcessed = lengthProcessed;
  }

  public List<String> getFiles() {
    return this.files;
  }

  public void setFiles(List<String> files) {
    this.files = files;
  }
  
  public long getTimeout() {
    return this.timeout;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }
  
  public DSLCompletion getDSLCompletion() {
    return completion;
  }

  public void setDSLCompletion(DSLCompletion completion) {
    this.completion = completion;
  }

  /**
   * Reads the marker that setNotSupported stores in length. Any other length value, including 0,
   * means the operation is supported.
   */
  public boolean isNotSupported() {
    return (this.length == OPERATION_NOT_SUPPORTED);
  }

  /**
   * Replaces the segment length, so getLength and the progress text report -1234 afterwards.
   */
  public void setNotSupported() {
    this.length = OPERATION_NOT_SUPPORTED;
  }

  public boolean isError() {
    return isError;
  }

  public void setError() {
    this.isError = true;
  }

  public String getText() {
    return getText(null);
  }

  /**
   * action replaces the default verb stem, and "ing" or "ed" is appended to it, so it must be a
   * stem such as "download". With action null, OPEN_FOR_READ for a 2048-byte file a.txt gives
   * "download" passed through StringUtils.toCapitalized, followed by "ing file 'a.txt' (2048
   * bytes)...".
   */
  public String getText(String action) {
    String text = null;
    switch (this.operation) {
      case OPEN_FOR_READ:
        text = getAction(action, "download", true) + "ing file '" + getFilename() + "' ("
            + getLengthTotal() + " bytes)...\n";
        break;
      case OPEN_FOR_WRITE:
        // The size is left out when lengthTotal is 0 or less.
        text = getAction(action, "upload", true) + "ing file '" + getFilename() + "'"
            + (getLengthTotal() > 0 ? " (" + getLengthTotal() + " bytes)" : "") + "...\n";
        break;
      case OPEN_FOR_APPEND:
        text = getAction(action, "upload", true) + "ing (appending) file '" + getFilename() + "'"
            + (getLengthTotal() > 0 ? " (" + getLengthTotal() + " bytes)" : "") + "...\n";
        break;
      case CREATE:
        text = "File '" + getFilename() + "' created.\n";
        break;
      case CLOSE_READING:
        // A close that follows an error yields an empty string instead of a completion line.
        text = (this.isError ? "" : "File '" + getFilename() + "' "
            + getAction(action, "download", false) + "ed.\n");
        break;
      case CLOSE_WRITING:
        text = (this.isError ? "" : "File '" + getFilename() + "' " 
            + getAction(action, "upload", false) + "ed.\n");
        break;
      case REMOVE:
        text = "File '" + getFilename() + "' removed.\n";
        break;
      case CREATE_DIRECTORY:
        text = "Directory '" + getFilename() + "' created.\n";
        break;
      case READ:
        // READ and WRITE report cumulative progress through getPercent rather than the size of the
        // current segment.
        text = "..." + getAction(action, "download", true) + "ed " + getPercent() + "\n";
        break;
      case WRITE:
        text = "..." + getAction(action, "upload", true) + "ed " + getPercent() + "\n";
        break;
      case SKIP:
        // Without a positive total, the word "total" stands in for the file size.
        text = "Skipped " + getLength() + " bytes of "
            + (getLengthTotal() > 0 ? getLengthTotal() : "total") + " from file '"
            + getFilename() + "'.\n";
        break;
      // Operations without a dedicated line, such as EXISTS or FILE_SYSTEM_COPY, fall back to
      // toString.
      default:
        text = this.toString();
        break;
    }
    return text;
  }

  private String getAction(String action, String defaultAction, boolean capitalized) {
    // A null action selects the default stem. Capitalisation applies only to the lines where the
    // verb starts the sentence.
    if (action == null) {
      action = defaultAction;
    }
    return (capitalized ? StringUtils.toCapitalized(action) : action); 
  }

  private String getPercent() {
    // Progress counts the earlier segments plus the current one. For example, 1000 processed
    // bytes, a 500-byte segment and a 3000-byte total give 1500 / 3000 * 100 = "50.00%". With no
    // positive total it prints "1500 of total bytes." String.format uses the default locale, so
    // the decimal separator can differ.
    return (getLengthTotal() > 0 ? String.format("%.2f", (double) getCurrentLength() /
                                                  getLengthTotal() * 100) + "%" : 
            getCurrentLength() + " of total bytes.");
  }

  private long getCurrentLength() {
    return getLengthProcessed() + getLength();
  }

  public String toString() {
    // Shows the operation, filename, segment length, buffer size ("null" if absent) and processed
    // versus total bytes.
    return super.toString() + this.operation + "(" + filename + ", "
    + "length: " + length + ", bytes: " + (bytes != null ? bytes.length : "null")
    + ", processed " + this.lengthProcessed + " of " + this.lengthTotal + ")";
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public boolean isVerbose() {
    return this.verbose;
  }

  public void setSessionName(String name) {
    this.sessionName = name;
  }

  public String getSessionName() {
    return this.sessionName;
  }

  public void setResourceName(String name) {
    this.resourceName = name;
  }

  public String getResourceName() {
    return this.resourceName;
  }

  public FileInfo[] getFileInfos() {
    return this.fileInfos;
  }

  public SLFileMessage setFileInfos(FileInfo[] fileInfos) {
    this.fileInfos = fileInfos;
    return this;
  }
  
  public FilePermissions getPermissions() {
    return this.permissions;
  }

  public SLFileMessage setPermissions(FilePermissions permissions) {
    this.permissions = permissions;
    return this;
  }
  
  public boolean isRecursive() {
    return this.recursive;
  }

  public SLFileMessage setRecursive(boolean recursive) {
    this.recursive = recursive;
    return this;
  }
  
  public String getDstFilename() {
    return this.dstFilename;
  }  
  
  public SLFileMessage setDstFilename(String filename) {
    this.dstFilename = filename;
    return this;
  }
  
  public String getUsername() {
    return this.username;
  }
  
  public SLFileMessage setUsername(String username) {
    this.username = username;
    return this;
  }
  
  public String getGroupname() {
    return this.groupname;
  }
  
  public SLFileMessage setGroupname(String groupname) {
    this.groupname = groupname;
    return this;
  } 

  public boolean isOverwrite() {
    return overwrite;
  }
  
  public SLFileMessage setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
    return this;
  }
}
