package com.alvitra.ds.schema.table;

import com.alvitra.Trace;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.io.rowio.AbstractRowInputText;
import com.alvitra.ds.io.rowio.RowInputInterface;
import com.alvitra.ds.io.rowio.RowInputTextFileDescriptor;
import com.alvitra.ds.persist.FileTableIOManager;
import com.alvitra.ds.persist.PersistentStore;
import com.alvitra.ds.persist.row.Row;
import com.alvitra.ds.schema.collection.fspace.table.FileTableCollection;
import com.alvitra.ds.schema.collection.fspace.table.JournalFileTableCollection;
import com.alvitra.ds.session.Session;
import com.alvitra.lib.concurrent.worker.MonitorDaemonWorker;
import com.alvitra.lib.utils.Utils;
import com.alvitra.sdo.advisory.JournalFileTableStateChangeAdvisory;
import com.alvitra.sef.FabricException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * {@link MonitorDaemonWorker} that polls the underlying file for new rows, read them with {@link RowInputInterface} and add to {@link PersistentStore}
 */
public class AppendableFileTableReader
        extends MonitorDaemonWorker {

    /**
     * Milliseconds. Also used when the constructor is given a poll interval of zero or less.
     */
    public static final long CHECK_INTERVAL_DEFAULT = 500;

    /**
     * Listener for replication operations
     */
    public static interface AppendableFileTableReaderReplicationListener {
        /**
         * In the code shown, only the commit hooks are called, and only for rows past skipSize.
         * onBeforeCommit runs inside the row transaction, onAfterCommit only after a successful
         * commit, and onAfterCommitConfirm always, even after a failure or a malformed row.
         */
        void onJftAppend(Session session, Object[] newRowData, Long position);
        void onJftTruncate(Session session);

        /**
         * Called before the new row is committed.
         *
         * @param session
         */
        void onBeforeCommit(Session session);
        void onAfterCommit(Session session);
        void onAfterCommitConfirm(Session session);
    }

    private final FileTable fileTable;
    private final FileTableCollection fileTableCollection;
    // Manage stream
    private final FileTableIOManager ioManager;
    // Index store where we add rows
    private final PersistentStore store;
    // Session, used when we call index update via indexRow()
    private Session session;

    /**
     * Last non-zero read position saved when the file vanished. It lets a file that comes back
     * shorter be treated as truncated. Example: the file is lost at 5000 and returns with length
     * 1200.
     */
    private long previousNotZeroPosition = 0;
    //Use this for synchronization for operations affecting state of the object
    private final ReentrantLock truncateLock = new ReentrantLock();

    /**
     * Written by the worker thread. Readers should use getStatistics(), which returns a copy.
     */
    public static class Statistics {
        //Column start time of polling
        private long startedAt = 0;
        //Column stopped time of polling (terminated or handle error)
        private long stoppedAt = 0;

        //Column the last error happened
        private Exception lastException = null;
        //Column time stamp of the last error happened
        private long lastExceptionAt = 0;
        //Column the row text causing the last error
        private String lastExceptionRowText = null;

        //Column true if the file does not exist
        private boolean fileNotFound = false;
        //Column time stamp that the file was not found since
        private long fileNotFoundSince = 0;
        //Column time stamp that the file was found, first time right after creation or truncation
        private long fileFoundSince = 0;

        //Column time stamp that the file was truncated
        private long fileTruncatedAt = 0;

        //Column time stamp the last row was read
        private long lastRowReadAt = 0;
        //Column time stamp the last row was indexed
        private long lastRowIndexedAt = 0;
        //Column time stamp that reading from file as continuous block since
        private long lastContinuousBlockReadSince = 0;

        //Column the number of malformed lines since file was created / truncated
        private long malformedLinesCount = 0;
        //Column poller check interval in milliseconds
        private long checkInterval = 0;
        //Column current read position (file to read and add to JFT)
        private long currentPosition = 0;
        //Column size of the source file
        private long fileLength = -1;
        //Column count malformated line skipping size
        private long skipSize = 0;
        //Column indicates whether or not to suspend the polling if a malformed line encountered.
        private boolean suspendOnFail = false;

        // Time stamp the polling was suspended at, 0 when not suspended
        public long suspendTime = 0;


        public Statistics() {
        }

        /**
         * Take a snapshot of statistics
         *
         * @param statistics snapshot source
         */
        public Statistics(Statistics statistics) {
            startedAt = statistics.startedAt;
            stoppedAt = statistics.stoppedAt;
            lastException = statistics.lastException;
            lastExceptionAt = statistics.lastExceptionAt;
            lastExceptionRowText = statistics.lastExceptionRowText;
            fileNotFound = statistics.fileNotFound;
            fileNotFoundSince = statistics.fileNotFoundSince;
            fileFoundSince = statistics.fileFoundSince;
            fileTruncatedAt = statistics.fileTruncatedAt;
            lastRowReadAt = statistics.lastRowReadAt;
            lastContinuousBlockReadSince = statistics.lastContinuousBlockReadSince;
            malformedLinesCount = statistics.malformedLinesCount;
            lastRowIndexedAt = statistics.lastRowIndexedAt;
            checkInterval = statistics.checkInterval;
            currentPosition = statistics.currentPosition;
            fileLength = statistics.fileLength;
            skipSize = statistics.skipSize;
            suspendOnFail = statistics.suspendOnFail;
            suspendTime = statistics.suspendTime;
        }

        public long getStartedAt() {
            return startedAt;
        }

        public long getStoppedAt() {
            return stoppedAt;
        }

        public Exception getLastException() {
            return lastException;
        }

        public long getLastExceptionAt() {
            return lastExceptionAt;
        }

        public String getLastExceptionRowText() {
            return lastExceptionRowText;
        }

        public boolean isFileNotFound() {
            return fileNotFound;
        }

        public long getFileNotFoundSince() {
            return fileNotFoundSince;
        }

        public long getFileFoundSince() {
            return fileFoundSince;
        }

        public long getFileTruncatedAt() {
            return fileTruncatedAt;
        }

        public long getLastRowReadAt() {
            return lastRowReadAt;
        }

        public long getLastContinuousBlockReadSince() {
            return lastContinuousBlockReadSince;
        }

        public long getCheckInterval() {
            return checkInterval;
        }

        public long getCurrentPosition() {
            return currentPosition;
        }

        public long getFileLength() {
            return fileLength;
        }

        public long getMalformedLinesCount() {
            return malformedLinesCount;
        }

        public long getLastRowIndexedAt() {
            return lastRowIndexedAt;
        }

        /**
         * @return the skip size, count malformated line skipping size
         */
        public long getSkipSize() {
            return skipSize;
        }

        public boolean isSuspendOnFail() {
            return suspendOnFail;
        }

        public long getSuspendTime() {
            return suspendTime;
        }
    }

    private Statistics statistics = new Statistics();

    public AppendableFileTableReader(final FileTableCollection fileTableCollection,
                                     final FileTableIOManager ioManager,
                                     final long position,
                                     final PersistentStore store
    ) throws FabricException {
        this(fileTableCollection, ioManager, position, store, CHECK_INTERVAL_DEFAULT, false);
    }
    public AppendableFileTableReader(final FileTableCollection fileTableCollection,
                                     final FileTableIOManager ioManager,
                                     final long position,
                                     final PersistentStore store,
                                     final long pollInterval,
                                     boolean suspendOnFail
    ) throws FabricException {
        // The worker timeout is the poll interval. checkInterval records the value actually used,
        // e.g. 500 for a pollInterval of 0.
        super(
                //Worker Name
                "DSYS:FileTablePoller." + fileTableCollection.getObjectName().getSchemaQualifiedStatementName(),
                //Worker description
                "Reads newly appended records from file and adds to file table index.",
                //Worker timeout
                pollInterval > 0 ? pollInterval : CHECK_INTERVAL_DEFAULT);
        this.fileTableCollection = fileTableCollection;
        this.fileTable = fileTableCollection.getFileTable();
        // Manage stream
        this.ioManager = ioManager;
        // Store to use
        this.store = store;
        // Info
        this.statistics = new Statistics();
        this.statistics.currentPosition = position;
        this.statistics.checkInterval = getTimeout();
        this.statistics.suspendOnFail = suspendOnFail;
    }

    /**
     * Set session to be used for adding rows to store
     *
     * @param session session to use
     */
    public void setSession(Session session) {
        // Must be called before rows are indexed, because the worker uses the session without a
        // null check. Row and trigger commits turn autocommit off only for their own transaction.
        this.session = session;
        // We rather do autocommit always
        this.session.setAutoCommit(true);
    }

    /**
     * Rows ending at or before this file position are indexed without triggers or listener calls,
     * and malformed ones there are only counted. With skipSize 1000, a row ending at 980 is silent
     * and one ending at 1040 fires triggers.
     */
    public void setSkipSize(long size) {
        statistics.skipSize = size;
    }

    /**
     * Ask the reader to truncate the file. If <code>force</code> is <code>true</code> the file is about to trim without any limitation.<br>
     * {@code force} == {@code false} is only allowed when all pending data already processed
     *
     * @param force
     */
    public void truncate(boolean force) {
        // Without force, truncation is refused while the file is longer than the read position,
        // i.e. rows are still unread. With no ioManager, only the store and the position are
        // reset.
        try {
            // Truncate file
            if (ioManager != null) {
                if (!force) {
                    if (ioManager.getFileLength() > statistics.currentPosition) {
                        throw new DataspaceException("JFT cannot be truncated while there are some unhandled rows.");
                    }
                }
                ioManager.truncate();
            }

            logFile(Trace.Level.DEBUG, " has been truncated by user.");
            // Clear cache and reset position
            clearCacheAndResetPosition();
        } catch (IOException e) {
            throw new DataspaceException(e);
        }
    }

    @Override
    protected void doExecute() throws FabricException, InterruptedException {

        // Set only on the first run.
        if (statistics.startedAt == 0) {
            statistics.startedAt = System.currentTimeMillis();
            statistics.stoppedAt = 0;
        }

        // Loop while started till explicitly done
        while (isStarted() && statistics.suspendTime == 0) {
            // The truncate lock is taken before the cache write lock and released after it. The
            // continue and break paths below still pass through both finally blocks.
            truncateLock();
            String rowText = null;
            try {
                RowInputInterface rowIn;
                Row row = null;
                int size = 0;
                try {
                    store.getCache().writeLock();
                    try {
                        // Try read a row. If the file were not yet created - catch exception and log
                        rowIn = ioManager.readNextRow(statistics.currentPosition);
                        if (statistics.fileFoundSince == 0) {
                            statistics.fileFoundSince = System.currentTimeMillis();
                        }
                        // A file that reappears gets one extra truncation check against the
                        // position saved when it went missing.
                        if (statistics.fileNotFound) {
                            logFile(Trace.Level.DEBUG, " becomes available.");
                            statistics.fileNotFound = false;
                            statistics.fileFoundSince = System.currentTimeMillis();

                            raiseJournalFileTableStateChangeAdvisory(JournalFileTableStateChangeAdvisory.JFTState.SOURCE_FILE_EXIST, null);

                            // If the file just has been found again, do extra check - compare previous position with file length.
                            // We try to detect file truncating while file were absent.
                            if (previousNotZeroPosition != 0 && ioManager.getFileLength() < previousNotZeroPosition) {
                                // The file length less than previous position.
                                // Consider it as file truncated and process accordingly
                                logFile(Trace.Level.DEBUG, " has been truncated.");
                                previousNotZeroPosition = 0;
                                clearCacheAndResetPosition();
                                truncateReplication();
                                statistics.fileTruncatedAt = System.currentTimeMillis();
                                statistics.skipSize = 0;
                                raiseJournalFileTableStateChangeAdvisory(JournalFileTableStateChangeAdvisory.JFTState.SOURCE_FILE_TRUNCATED, null);
                                // The position is now 0, so the next turn reads the file again
                                // from its start.
                                continue;
                            }
                        }
                        // Check if the file were truncated
                        if (ioManager.getFileLength() < statistics.currentPosition) {
                            // The file length less than previous position.
                            // Consider it as file truncated and process accordingly
                            logFile(Trace.Level.DEBUG, " has been truncated.");
                            clearCacheAndResetPosition();
                            truncateReplication();
                            statistics.fileTruncatedAt = System.currentTimeMillis();
                            statistics.skipSize = 0;
                            raiseJournalFileTableStateChangeAdvisory(JournalFileTableStateChangeAdvisory.JFTState.SOURCE_FILE_TRUNCATED, null);
                            continue;
                        } else {
                            // File keep growing, let's process row
                            if (rowIn != null) {
                                // Set position change
                                statistics.currentPosition = ioManager.getLastPos();
                                if (statistics.lastContinuousBlockReadSince == 0) {
                                    statistics.lastContinuousBlockReadSince = System.currentTimeMillis();
                                }
                                statistics.lastRowReadAt = System.currentTimeMillis();
                                size = rowIn.getSize();
                                // Advance past the row just read
                                statistics.currentPosition += size;
                                // We'll need it for statistics
                                rowText = ((AbstractRowInputText)rowIn).getText();
                            } else {
                                // Not enough data for a row, wait for the next poll
                                break;
                            }
                        }
                        // The position is already past this row, so a row that fails to parse is
                        // skipped unless a suspend moves the position back.
                        try {
                            // Build the row from the input
                            if ((row = (Row) store.get(rowIn)) == null)
                                break;
                        } catch (Exception e) {

                            logException(e, rowText);

                            // Store exception
                            statistics.lastException = e;
                            statistics.lastExceptionAt = System.currentTimeMillis();
                            // We consider it as malformed data
                            statistics.lastExceptionRowText = rowText;
                            statistics.malformedLinesCount++;
                            // Inside the skip region, malformed rows are only counted and logged.
                            if (statistics.currentPosition > statistics.skipSize) {
                                // We are crossing boundary of skip, let's see if a malformed data trigger to be fired
                                if (!(fileTableCollection instanceof JournalFileTableCollection) || ((JournalFileTableCollection)fileTableCollection).isPositionAfterStart()) {

                                    // Fire trigger
                                    boolean processed = false;
                                    // Best-effort column values for the malformed-data trigger. A
                                    // record list is copied up to the column count. Otherwise text
                                    // columns are read as strings until one fails, and the rest
                                    // stay null.
                                    Object[] newRowData = new Object[fileTable.columnCount];
                                    if (rowIn instanceof RowInputTextFileDescriptor) {
                                        Object recordObject = ((RowInputTextFileDescriptor)rowIn).getRecordObject();
                                        if (recordObject instanceof List) {
                                            Object[] rowData = ((List)recordObject).toArray();
                                            int copySize = Math.min(newRowData.length, rowData.length);
                                            System.arraycopy(rowData, 0, newRowData, 0, copySize);
                                            processed = true;
                                        }
                                    }
                                    if (!processed) {
                                        if (rowIn instanceof AbstractRowInputText) {
                                            AbstractRowInputText rowInputText = (AbstractRowInputText)rowIn;
                                            rowInputText.setSource(rowInputText.getText(), rowInputText.getPos(), rowInputText.getSize());
                                            try {
                                                int i = 0;
                                                while (i < newRowData.length) {
                                                    newRowData[i++] = rowInputText.readString();
                                                }
                                            } catch (Exception e1) {
                                                // Leave the remaining columns unset
                                            }
                                        }
                                    }

                                    fireMalformedDataTriggerOrSuspend(rowText, newRowData, size, e);
                                }
                            }
                        }
                    } finally {
                        store.getCache().writeUnlock();
                    }
                } catch (Exception e) {
                    // File doesn't exist
                    if ((e instanceof FileNotFoundException && e.getMessage().contains("not found")) ||
                            (e.getCause() instanceof FileNotFoundException && e.getCause().getMessage().contains("not found"))) {
                        // Logged and advised only on the change to missing, not on every poll.
                        if (!statistics.fileNotFound) {
                            logFile(Trace.Level.ERROR, " doesn't exist.");
                            statistics.fileNotFound = true;
                            statistics.fileNotFoundSince = System.currentTimeMillis();

                            raiseJournalFileTableStateChangeAdvisory(JournalFileTableStateChangeAdvisory.JFTState.SOURCE_FILE_NOT_EXIST, e);
                        }
                        // Reset - it'll be searched and maybe re-read
                        if (statistics.currentPosition != 0) {
                            previousNotZeroPosition = statistics.currentPosition;
                        }

                        // Reset on every poll while the file is missing, so a returning file is
                        // read from the start.
                        clearCacheAndResetPosition();
                    } else {
                        // Reset not found flag
                        if (statistics.fileNotFound) {
                            statistics.fileNotFound = false;
                            statistics.fileFoundSince = System.currentTimeMillis();
                            logFile(Trace.Level.INFO, " becomes available.");
                            raiseJournalFileTableStateChangeAdvisory(JournalFileTableStateChangeAdvisory.JFTState.SOURCE_FILE_EXIST, null);
                        }
                        //Log other errors
                        logException(e, rowText);
                        // Store exception
                        statistics.lastException = e;
                        statistics.lastExceptionAt = System.currentTimeMillis();
                        statistics.lastExceptionRowText = rowText;
                    }
                    // Wait for the next poll
                    break;
                }

                // All good? Index row
                if (row != null) {
                    boolean malformedRow = false;
                    try {
                        // Get data
                        Object[] rowData = row.getData();
                        // Identity values are assigned before the constraints are checked.
                        fileTable.systemUpdateIdentityValue(rowData);
                        // Check columns constraints
                        fileTable.enforceRowConstraints(session, rowData);

                        // Add record to table
                        if (statistics.currentPosition > statistics.skipSize) {
                            // Pass down replication listeners in case we are running replication
                            AppendableFileTableReaderReplicationListener listener = fileTable.getAppendableReaderListener();

                            // The new-row trigger and onBeforeCommit share one transaction,
                            // committed or rolled back together.
                            try {
                                session.setAutoCommit(false);
                                try {
                                    fileTableCollection.fireNewRowIndexedTrigger(session, rowData);
                                    if (listener != null) {
                                        listener.onBeforeCommit(session);
                                    }
                                    session.commit(true);
                                } catch (Exception ex) {
                                    // Only malformed data triggers can be fired here
                                    session.rollback(true);
                                    // Only these two error codes count as malformed data, and for
                                    // journal tables only once the position is after start. Any
                                    // other failure goes to the outer catch.
                                    if (ex instanceof DataspaceException &&
                                            (((DataspaceException)ex).getErrorCode() == -7200
                                                || ((DataspaceException)ex).getErrorCode() == -7201)
                                            && (!(fileTableCollection instanceof JournalFileTableCollection)
                                                || ((JournalFileTableCollection)fileTableCollection).isPositionAfterStart())) {
                                        logException(ex, rowText);
                                        // Store exception
                                        statistics.lastException = ex;
                                        statistics.lastExceptionAt = System.currentTimeMillis();
                                        statistics.lastExceptionRowText = rowText;
                                        statistics.malformedLinesCount++;
                                        malformedRow = true;
                                        fireMalformedDataTriggerOrSuspend(rowText, rowData, size, ex);
                                        // malformedRow keeps the finally below from indexing this
                                        // row. The autocommit reset and onAfterCommitConfirm still
                                        // run before the loop goes on.
                                        continue;
                                    } else {
                                        throw ex;
                                    }
                                } finally {
                                    // Set back auto commit
                                    session.setAutoCommit(true);
                                }
                                if (listener != null) {
                                    listener.onAfterCommit(session);
                                }
                            } finally {
                                // Confirm completing statement processing
                                if (listener != null) {
                                    listener.onAfterCommitConfirm(session);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // This is for any kind of unexpected exceptions
                        this.logException(ex, rowText);
                        // The row transaction is rolled back. suspend() only acts when
                        // suspendOnFail is set.
                        session.rollback(true);
                        // Store exception
                        statistics.lastException = ex;
                        statistics.lastExceptionAt = System.currentTimeMillis();
                        statistics.lastExceptionRowText = rowText;

                        suspend(size, ex);
                    } finally {
                        // Malformed rows and rows read while suspended are not indexed
                        if (!malformedRow && statistics.suspendTime == 0) {
                            store.indexRow(session, row);
                            statistics.lastRowIndexedAt = System.currentTimeMillis();
                        }
                    }
                }
            } catch (Exception e) {
                //Log any unexpected exceptions
                logFile(Trace.Level.ERROR, "Unexpected exception caught!");
                Trace.logException(this, e, true);
            } finally {
                truncateUnlock();
            }
        }
        //Reset continuous read since stamp
        statistics.lastContinuousBlockReadSince = 0;
        // Reset file free nextPosition to keep on updating next free position
        ioManager.setFileFreePosition(statistics.currentPosition);
    }

    /**
     * Suspend JFT without malformed data trigger.
     * @param size
     * @param ex
     */
    private void suspend(int size, Exception ex) {
        // Without suspendOnFail, nothing changes and reading continues. Moving the position back
        // by the row size replays that row after resume. Example: 1280 - 80 = 1200.
        if (statistics.suspendOnFail) {
            // Suspend
            statistics.suspendTime = System.currentTimeMillis();
            // Set position back, to not to lose the line, when replayed later on
            statistics.currentPosition -= size;
            fileTableCollection.logInfo("JFT has been suspended.");

            raiseJournalFileTableStateChangeAdvisory(JournalFileTableStateChangeAdvisory.JFTState.SUSPENDED, ex);
        }
    }

    /**
     * The malformed-data trigger commits in its own transaction. If it fails, the trigger is
     * rolled back, the error is logged and reading may be suspended. Autocommit is restored on
     * every path.
     */
    private void fireMalformedDataTriggerOrSuspend(String rowText, Object[] rowData, int size, Exception ex) {
        try {
            session.setAutoCommit(false);
            try {
                fileTable.fireMalformedDataTrigger(session, rowText, rowData, ex);
                session.commit(true);
            } finally {
                session.setAutoCommit(true);
            }
        } catch (Exception e) {
            // Log the trigger failure and suspend file reading
            session.rollback(true);
            fileTableCollection.logError("Failed to fire malformed data trigger for line \n" + rowText + "\nCause: " + Utils.formatExceptionWithUnrepeatedCauses(e));
            if (Trace.isDebugEnabled(this.getClass())) {
                Trace.logException(this, e, true);
            }

            suspend(size, ex);
        } finally {
            session.setAutoCommit(true);
        }
    }
    /**
     * Log exception with more details, unless it repeats the last logged one
     * @param exception
     * @param rowText the line being processed, may be null
     */
    private void logException(Exception exception, String rowText) {
        // A repeat of the last stored exception message, and of the last row text when there is
        // one, is not logged again.
        if (rowText == null) {
            if (statistics.lastException == null || !Objects.equals(statistics.lastException.getMessage(), exception.getMessage())) {
                logFile(Trace.Level.ERROR, ": exception caught: " +  Utils.formatExceptionWithUnrepeatedCauses(exception));
                if (Trace.isDebugEnabled(this.getClass())) {
                    Trace.logException(this, exception, true);
                }
            }
        } else {
            if (statistics.lastExceptionRowText == null || !statistics.lastExceptionRowText.equals(rowText) 
                    || statistics.lastException == null || !Objects.equals(statistics.lastException.getMessage(), exception.getMessage())) {
                logFile(Trace.Level.ERROR, ": error while processing line \n" + rowText + "\nException: " +  Utils.formatExceptionWithUnrepeatedCauses(exception));
                if (Trace.isDebugEnabled(this.getClass())) {
                    Trace.logException(this, exception, true);
                }
            }
        }
    }

    private void truncateReplication() {
    }

    /**
     * - resets read position
     * - clears store: cache and persistence
     */
    private void clearCacheAndResetPosition() {
        // Only the position and the malformed count are reset. The other statistics are kept.
        statistics.currentPosition = 0;
        statistics.malformedLinesCount = 0;

        if (store != null) {
            // Just in case
            store.removeAll();
        }

        if (store != null && store.getCache() != null) {
            // Clear cache
            store.getCache().clear();
        }
    }

    @Override
    public void stop() {
        try {
            super.stop();
            // Waits at most one second for the worker to finish. The session is closed even if
            // stopping throws.
            super.join(1000);

        } finally {
            if (statistics.startedAt != 0) {
                statistics.stoppedAt = System.currentTimeMillis();
            }
            if (session != null) {
                session.close();
                session = null;
            }
        }
    }

    public Statistics getStatistics() {
        // Here we take snapshot of the current info
        Statistics statCopy = new Statistics(statistics);
        try {
            statCopy.fileLength = ioManager.getFileLength();
        } catch (Exception e) {
            // Keep -1
        }
        return statCopy;
    }

    private void logFile(Trace.Level level, String message, Object... args) {
        fileTableCollection.log(level,  "Source file '" + fileTable.getDataSource() + "'" + message);
    }

    public void resume() {
        // Only clears the suspend flag, with an advisory if the reader was suspended. Reading
        // continues when doExecute next runs.
        if (statistics.suspendTime != 0) {
            // Log continuing
            fileTableCollection.logInfo("JFT has been resumed.");
            raiseJournalFileTableStateChangeAdvisory(JournalFileTableStateChangeAdvisory.JFTState.RESUMED, null);
        }
        statistics.suspendTime = 0;
    }

    /**
     * Collections that are not journal file tables raise no advisory.
     */
    protected void raiseJournalFileTableStateChangeAdvisory(JournalFileTableStateChangeAdvisory.JFTState state, Exception ex) {
        //Dispatching JFT state change advisory to the client
        if (fileTableCollection instanceof JournalFileTableCollection) {
            ((JournalFileTableCollection) fileTableCollection).raiseJournalFileTableStateChangeAdvisory(state, ex);
        }
    }

    /**
     * Reentrant. Each lock() must be matched by truncateUnlock() on the same thread.
     */
    public void truncateLock() {
        truncateLock.lock();
    }

    public void truncateUnlock() {
        truncateLock.unlock();
    }
}
