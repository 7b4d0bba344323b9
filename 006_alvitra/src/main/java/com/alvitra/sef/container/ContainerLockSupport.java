package com.alvitra.sef.container;

import com.alvitra.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

/**
* This class provides locking helpers which allow for obtaining lock file information of the current node 
* or other (remote) nodes. There is only one instance of a {@link CurrentNodeLock} 
* but for another node it is possible to use its startup directory to check whether it is locked.
*/
public class ContainerLockSupport {
   /**
    * Marker written as the entire lock file content; it is matched by exact string equality, so
    * trailing whitespace or a newline would not match.
    */
   public static final String RESTART_REQUIRED = "RESTART REQUIRED";
   
   /**
    * Holder idiom: the lock is created on the first getCurrentNodeLock() call, and JVM class
    * initialisation makes that creation happen once across threads.
    */
   private static class CurrentNodeLockHolder {
	   private static CurrentNodeLock currentNodeLock = new CurrentNodeLock();
   }
   
   /**
	* Convenience method to obtain the singleton instance of {@link CurrentNodeLock}.
	*
	* @return current node lock.
	*/
   public static CurrentNodeLock  getCurrentNodeLock() {
	   return CurrentNodeLockHolder.currentNodeLock;
   }
   
   /**
	* Convenience method to obtain the a new instance of {@link RemoteNodeLock}.
	*
	* @param remoteNodeStartupDir folder of remote container startup.
	*
	* @return remote node lock.
	*/
   public static RemoteNodeLock getRemoteNodeLock(String remoteNodeStartupDir) {
	   return new RemoteNodeLock(remoteNodeStartupDir);
   }
   
   /**
	* Most relevant attributes for locking mechanism of a node.
	*/
   static class AbstractNodeLock {
	   protected Path lockFilePath;
	   protected Path lockFailFilePath;
	   
	   /**
		* Constructor.
		*
		* @param startupDir install directory of the node.
		*/
	   AbstractNodeLock(String startupDir) {
		   setUpDir(startupDir);
	   }
	   
	   /*
		* Utility method to set up the folder path of {@link AbstractNodeLock#lockFilePath}
		* and {@link AbstractNodeLock#lockFailFilePath} for this node.
		*
		* @param startupDir install directory of the node.
		*/
	   public void setUpDir(String startupDir) {
		   // For a startup dir of "/opt/node" this resolves to /opt/node/.tfcache/lock and
		   // /opt/node/.tfcache/lock.fail. Nothing is created on disk here.
		   lockFilePath = FileSystems.getDefault().getPath(startupDir, ".tfcache", getLockFileName());
		   lockFailFilePath = FileSystems.getDefault().getPath(startupDir, ".tfcache", getLockFailFileName());
	   }
	   
	   /**
		* Getter for name of the regular lock file.
		*
		* @return name of regular file.
		*/
	   public static String getLockFileName() {
		   return "lock";
	   }
	   
	   /**
		* Getter for name of the fail lock file.
		*
		* @return name of fail  file.
		*/
	   public static String getLockFailFileName() {
		   return "lock.fail";
	   }
	   
	   /**
		* Checks whether '.tfcache' folder of current installation exists.
		*
		* @return true if the folder exists otherwise false.
		*/
	   public boolean existsLockFileDirectory() {
		   return Files.isDirectory(lockFilePath.getParent());
	   }
	   
	   /**
		* Checks whether current lock file exists.
		*
		* @return true if lock file exist otherwise false.
		*/
	   public boolean existsLockFile() {
		   return Files.exists(lockFilePath);
	   }
	   
	   /**
		* Checks whether current lock fail file exists.
		*
		* @return true if lock fail file exist otherwise false.
		*/
	   public boolean existsLockFailFile() {
		   return Files.exists(lockFailFilePath);
	   }
	   
	   /**
		* Indicates whether a lock file is locked by another VM. A lock held
		* within this VM is not counted.
		*
		* @return true if locked otherwise false.
		*
		* @throws IOException error communicating with file system.
		*/
	   public boolean isLockedByAnotherVM() throws IOException {
		   return isLocked(true);
	   }
	   
	   /**
		* Indicates whether a lock file was locked within or by another VM.
		*
		* @return true if locked otherwise false.
		*
		* @throws IOException error communicating with file system.
		*/
	   public boolean isLocked() throws IOException {
		   return isLocked(false);
	   }
	   
	   /**
	    * Probes by taking and at once releasing a lock through try-with-resources, so the probe
	    * never keeps the file locked. tryLock returning null means another process holds it.
	    */
	   protected synchronized boolean isLocked(boolean isByAnotherVM) throws IOException {
		   if (!existsLockFile()) {
			   return false;
		   }
		   try (RandomAccessFile file = new RandomAccessFile(lockFilePath.toFile(), "rw");) {
			   try (FileChannel channel = file.getChannel()) {
				   /*
					* try to lock the whole file
					*/
				   try (FileLock lock = channel.tryLock()) {
					   /*
						* null indicates that it's not possible to lock file
						*/
					   return lock == null;
				   } catch (OverlappingFileLockException exception) {
					   // An overlapping lock means this JVM already holds a lock on the file. It
					   // counts as locked only when locks within this VM are included.
					   return !isByAnotherVM;
				   }
			   }
		   } catch (FileNotFoundException exception) {
			   // The file vanished after the existence check or could not be opened; either case
			   // is reported as unlocked.
			   return false;
		   }
	   }
	   
	   /**
		* Removing current lock file if no other VM is using it.
		*/
	   public void removeLockFile() {
		   try {
			   // Only a lock held by another VM prevents deletion; a lock held in this VM does
			   // not.
			   if (!isLockedByAnotherVM()) {
				   Files.deleteIfExists(lockFilePath);
			   }
		   } catch (IOException exception) {
			   Trace.logError(this, "Removing lock file '" + lockFilePath + "' failed.");
		   }
	   }
	   
	   /**
		* Removing current lock fail file.
		*/
	   public void removeLockFailFile() {
		   try {
			   Files.deleteIfExists(lockFailFilePath);
		   } catch (IOException exception) {
			   Trace.logError(this, "Removing lock file '" + lockFailFilePath + "' failed.");
		   }
	   }
	   
	   /**
		* Content of the fail lock file.
		*
		* @return error response (fail lock file) of current node.
		*/
	   public String getLockFailFileError() {
		   return getContent(lockFailFilePath);		
	   }
	   
	   /**
		* Content of the main lock file.
		*
		* @return response (lock file) of current node.
		*/
	   public String getLockFileContent() {
		   return getContent(lockFilePath);
	   }
	   
	   /**
		* Checks whether lock file contains restart required.
		*
		* @return true if lock file contains restart required otherwise false.
		*/
	   public boolean isLockFileRestartRequired() {
		   String lockFileContent = getLockFileContent();
		   return (lockFileContent != null && lockFileContent.equals(RESTART_REQUIRED));
	   }
	   
       /**
        * Never returns null. On a read error it returns whatever was read before the failure,
        * possibly an empty string.
        */
       private String getContent(Path path) {
    	   StringBuilder content = new StringBuilder();
    	   CharBuffer buffer = CharBuffer.allocate(1024);
    	   try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8);) {
    		   while (reader.read(buffer) != -1) {
    			   buffer.flip();
    			   // After flip(), length() is the number of chars read in this pass, at most
    			   // 1024.
    			   for (int i = 0; i < buffer.length(); i++) {
    				   content.append(buffer.get(i));
    			   }
    			   buffer.clear();
    		   }
    	   } catch (IOException exception) {
    		   Trace.logError(this, "Reading lock file failed. Cause: " + exception.getMessage());
    	   }
    	   return content.toString();
       }
	   
   }
   
   /**
	* Contains all relevant methods for lock management of a given (remote) node.
	*/
   public static class RemoteNodeLock extends AbstractNodeLock {
	   /**
		* Constructor.
		*
		* @param startupDir remote startup directory of node.
		*/
	   RemoteNodeLock(String startupDir) {
		   super(startupDir);
	   }
   }
   
   /**
	* Most relevant methods for managing locks of the current node.
	* 
	* @see AbstractNodeLock
	*/
   public static class CurrentNodeLock extends AbstractNodeLock {
	   private RandomAccessFile file;
	   private FileChannel channel;
	   private FileLock lock;
	   
	   /**
		* Constructor. Setting up current directory as the basis.
		*/
	   CurrentNodeLock() {
		   // Relative to the JVM working directory, so the current node expects ./.tfcache/lock.
		   super(".");
	   }
	   
	   /**
		* Flag to indicate whether lock file was set up.
		*
		* @return true if lock file was set up otherwise false.
		*/
	   public boolean isInitialized() {
		   return file != null;
	   }
	   
	   /**
		* Locks lock file.
		*
		* @throws IOException path not found or communication faulty.
		*/
	   public synchronized void lock() throws IOException {
		   // File and channel are opened once and reused by later calls until unlock().
		   if (file == null) {
			   try {
				   if (!Files.isDirectory(lockFilePath.getParent())) {
					   throw new IOException("Directory '" + lockFilePath + "' does not exist. Lock file locking failed.");
				   }
				   file = new RandomAccessFile(lockFilePath.toFile(), "rw");
				   channel = file.getChannel();
			   } catch (IOException exception) {
				   // Reset so that a later call retries opening, and isInitialized() stays false
				   // after a failure.
				   file = null;
				   channel = null;
				   throw exception;
			   }
		   }
		   /*
			* try to lock the whole file
			*/
		   try {
			   // A null result (held by another process) leaves lock null. A repeat call on the
			   // same channel throws the overlap exception and keeps the existing lock.
			   lock = channel.tryLock();
		   } catch (OverlappingFileLockException exception) {
			   // already locked within this VM
		   }
	   }
	   
	   /**
		* Writing ID of process of this class to lock file.
		*/
	   public synchronized void writePidToLockFile() {
		   try {
		       String runtime = ManagementFactory.getRuntimeMXBean().getName();
		       // Takes the text before '@' in the runtime name; if there is no '@', substring
		       // throws and the error is only logged.
		       writeToLockFile(runtime.substring(0, runtime.indexOf('@')).getBytes());
		   } catch (Exception exception) {
			   Trace.logError(this, "Obtaining JVM process id failed.");
		   }
	   }
	   
	   /**
		* Writing data to lock file, replacing its previous content.
		*
		* @param byteArray data to write.
		*/
	   public synchronized void writeToLockFile(byte[] byteArray) {
		   try {
			   lock();
			   if (lock == null) {
				   throw new IOException("Lock file '" + lockFilePath + "' is locked by another process.");
			   }
			   // Truncating first keeps shorter content from leaving old trailing bytes; sync
			   // forces the data to disk so other processes read the new value.
			   file.setLength(0);
			   file.write(byteArray);
			   file.getFD().sync();
		   } catch (IOException exception) {
			   Trace.logError(this, "Writing to lock file failed. Cause: " + exception.getMessage());
		   }
	   }
	   
	   /**
		* Writing restart required to lock file.
		*/
	   public synchronized void writeRestartRequired() {
		   writeToLockFile(RESTART_REQUIRED.getBytes());
	   }
	   
	   /**
		* Unlocks lock file objects, closes channel
		* and sets file object to null.
		*
		* @exception IOException communication faulty.
		*/
	   public synchronized void unlock() throws IOException {
		   // The lock is released before its channel is closed. file is cleared so the next lock()
		   // reopens it and isInitialized() reports false.
		   if (lock != null) {
			   lock.release();
			   lock = null;
		   }
		   if (channel != null) {
			   channel.close();
			   channel = null;
		   }
		   file = null;
	   }
	   
	   @Override
	   protected synchronized boolean isLocked(boolean isByAnotherVM) throws IOException {
		   // The lock held by this instance is answered without probing the file; it never counts
		   // as held by another VM.
		   if (lock != null) {
			   return !isByAnotherVM;
		   }
		   return super.isLocked(isByAnotherVM);
	   }
	   
	   @Override
	   public synchronized void removeLockFile() {
		   removeLockFileInternal(false);
	   }
	   
	   public synchronized void removeLockFileIfNoRestartRequired() {
		   removeLockFileInternal(true);
	   }
	   
	   /**
	    * Unlocking first lets the deletion check probe the file instead of returning true for this
	    * instance's own lock. With checkRestartRequired set, a file holding RESTART_REQUIRED is
	    * kept.
	    */
	   private void removeLockFileInternal(boolean checkRestartRequired) {
		   try {
			   unlock();
		   } catch (IOException exception) {
			   Trace.logError(this, "Releasing lock file failed.");
		   }
		   if (!checkRestartRequired || !isLockFileRestartRequired()) {
			   super.removeLockFile();
		   }
	   }
	   
	   /**
		* Writes fail response to current fail lock file.
		*
		* @param response fail response of current node.
		*/
	   public void writeToLockFailFile(String response) {
		   // Creates the file or truncates an existing one. response must be non-null, since a
		   // null would throw outside the catch.
		   try (BufferedWriter writer = Files.newBufferedWriter(lockFailFilePath, StandardCharsets.UTF_8);) {
			   writer.write(response, 0, response.length());
		   } catch (IOException exception) {
			   Trace.logError(this, "Writing lock file failed. Cause: " + exception.getMessage());
		   }
	   }
   }
   
}
