/*
 * Reads a file through a 10240-byte buffer while keeping its own logical file pointer, so seek and
 * getFilePointer never touch the disk. Single-byte read() refills the buffer from the logical
 * pointer whenever the pointer leaves the buffered window. The bulk read copies from the buffer
 * only when the whole request fits, and otherwise reads straight from the file. withLock is set to
 * false and never changed, so every disk read opens the file, reads and closes it again in a
 * finally block, and the file may grow between calls. The writing methods throw, except setLength,
 * which uses its own handle.
 */
package com.alvitra.ds.persist;

import com.alvitra.Trace;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.lib.file.RandomAccessInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ScaledRAAppendableFile implements RandomAccessInterface
{
    private final DataspaceStore database;
    private       RandomAccessFile randomAccessFile;
    private final String              fileName;
    private final byte[]              buffer;
    /**
     * File position of buffer[0]; meaningful only while bufferLength is positive.
     */
    private       long                bufferOffset;
    /**
     * Number of valid bytes in buffer; -1 or 0 means nothing is buffered, which sends read() back
     * to the file.
     */
    private       int                 bufferLength = -1;
    private       long                seekPosition;

    /**
     * Position of the last buffered read; -1 means there is none, so the next refill can never be
     * skipped.
     */
    private long    lastPositionRead    = -1;
    /**
     * Set when the file was found missing; it forces the next refill to read from disk again.
     */
    private boolean wasNotFound;
    private boolean withLock;

    ScaledRAAppendableFile(DataspaceStore database, String fileName)
    {
        this.wasNotFound = false;
        this.withLock = false;
        this.database = database;
        this.fileName = fileName;
        buffer = new byte[10240];

        if (withLock)
        {
            try
            {
                ensureOpenFile();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
    }

    /**
     * File.length returns 0 both for an empty file and for a missing one, so a 0 result is
     * checked; a missing file throws FileNotFoundException and sets wasNotFound.
     */
    public long length() throws IOException
    {
        File file = new File(fileName);
        long length = file.length();

        if (length == 0)
        {
            checkFileExists();
        }
        return length;
    }

    /**
     * Only records the position; read() decides on its next call whether the buffer still covers
     * it.
     */
    public void seek(long position) throws IOException
    {
        this.seekPosition = position;
    }

    public long getFilePointer() throws IOException
    {
        return seekPosition;
    }

    /**
     * Refills the buffer with up to 10240 bytes from seekPosition. When the refill is skipped, the
     * buffer stays empty, so read() returns -1 without opening the file.
     */
    private void readIntoBuffer() throws IOException
    {
        // Skip re-reading when nothing changed since the last read at the end of the file
        if (this.withLock || length() != lastPositionRead || seekPosition != lastPositionRead || wasNotFound)
        {
            try
            {
                ensureOpenFile();
                randomAccessFile.seek(seekPosition);
                bufferLength = randomAccessFile.read(buffer, 0, buffer.length);
                wasNotFound = false;
                lastPositionRead = seekPosition;

                if (bufferLength == -1)
                {
                    checkFileExists();
                }

                bufferOffset = seekPosition;
            }
            catch (IOException e)
            {
                // Clearing lastPositionRead makes the next call read from disk instead of trusting
                // the skip test.
                lastPositionRead = -1;
                resetPointerAndReopenFile();
                throw e;
            }
            finally
            {
                if (!withLock)
                {
                    closeQuiet();
                }
            }
        }
    }

    /**
     * Returns the byte at seekPosition as 0 to 255, or -1 at end of file. Example: with
     * bufferOffset 0 and bufferLength 10240, seekPosition 10240 lies outside the window, so the
     * buffer is dropped and refilled from 10240.
     */
    public int read() throws IOException
    {
        if (bufferLength <= 0 || seekPosition < bufferOffset || seekPosition >= bufferOffset + bufferLength)
        {
            // The buffer is dropped before the refill, so a skipped or failed refill leaves
            // bufferLength at -1 and no stale bytes are returned.
            bufferOffset = 0;
            bufferLength = -1;
            readIntoBuffer();
        }

        int val = -1;
        if (bufferLength > 0)
        {
            val = buffer[(int) (seekPosition - bufferOffset)] & 255;
            seekPosition++;
        }

        return val;
    }

    /**
     * A short read, including one at end of file, throws IOException instead of returning a count.
     * A request that does not fit entirely in the buffer goes straight to the file and leaves the
     * buffer as it was.
     */
    public void read(byte[] b, int offset, int length) throws IOException
    {
        if (bufferLength > 0 && seekPosition >= bufferOffset && seekPosition + length <= bufferOffset + bufferLength)
        {
            System.arraycopy(buffer, (int) (seekPosition - bufferOffset), b, offset, length);
            seekPosition += length;
        }
        else
        {
            try
            {
                ensureOpenFile();
                randomAccessFile.seek(seekPosition);
                int count = randomAccessFile.read(b, offset, length);
                wasNotFound = false;

                if (count != length)
                {
                    throw new IOException("Failed to read " + length + " bytes from randomAccessFile table " + "randomAccessFile.");
                }
                seekPosition += length;
            }
            catch (IOException e)
            {
                database.dataspaceLogger.logWarningEvent("read failed", e);

                // A failed read sets the pointer back to 0 and drops the buffer, so a caller must
                // seek again before the next read.
                resetPointerAndReopenFile();
                throw e;
            }
            finally
            {
                // The finally block runs on success as well as failure.
                if (!withLock)
                {
                    closeQuiet();
                }
            }
        }
    }

    private void checkFileExists() throws FileNotFoundException
    {
        if (!new File(fileName).exists())
        {
            wasNotFound = true;
            throw new FileNotFoundException("File " + fileName + " not found.");
        }
    }

    public void close() throws IOException
    {
        if (randomAccessFile != null)
        {
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    public boolean isReadOnly()
    {
        return true;
    }

    public void synch()
    {
    }

    /**
     * Any Throwable is swallowed here, so the exception the caller rethrows is the one that
     * reaches its own caller.
     */
    private void resetPointerAndReopenFile()
    {
        try
        {
            seekPosition = 0L;
            if (withLock)
            {
                reopenFile();
            }
            bufferOffset = 0L;
            bufferLength = -1;
        }
        catch (Throwable ignored)
        {
            // ignore
        }
    }

    private void reopenFile() throws IOException
    {
        if (randomAccessFile != null)
        {
            closeQuiet();
            bufferOffset = 0L;
            bufferLength = -1;
        }
        ensureOpenFile();
    }

    private void ensureOpenFile() throws IOException
    {
        if (randomAccessFile == null)
        {
            randomAccessFile = new RandomAccessFile(fileName, "r");
        }
    }

    /**
     * Close failures are logged instead of thrown, and the handle is cleared either way, so the
     * next read opens a fresh one.
     */
    private void closeQuiet()
    {
        if (randomAccessFile != null)
        {
            try
            {
                randomAccessFile.close();
            }
            catch (Exception exception)
            {
                Trace.logError(this, "Failed to close file " + fileName);
                Trace.logException(this, exception, true);
            }
            randomAccessFile = null;
        }

    }

    /**
     * Opens a short-lived read-write handle apart from the read handle, and wraps any failure in a
     * RuntimeException carrying the cause's message.
     */
    public boolean setLength(long newLength)
    {
        try (RandomAccessFile fileForWrite = new RandomAccessFile(this.fileName, "rw"))
        {
            fileForWrite.setLength(newLength);
            return true;
        }
        catch (Exception exception)
        {
            throw new RuntimeException("Failed to set length for '" + this.fileName + "'. Cause: " + exception.getMessage());
        }
    }

    /**
     * From here to the end, each method throws an unchecked RuntimeException.
     */
    public long readLong() throws IOException
    {
        throw new RuntimeException("ScaledRAAppendableFile doesn't support readLong");
    }

    public int readInt() throws IOException
    {
        throw new RuntimeException("ScaledRAAppendableFile doesn't support readInt");
    }

    public void write(byte[] b, int off, int length) throws IOException
    {
        throw new RuntimeException("ScaledRAAppendableFile doesn't support write");
    }

    public void writeInt(int i) throws IOException
    {
        throw new RuntimeException("ScaledRAAppendableFile doesn't support writeInt");
    }

    public void writeLong(long i) throws IOException
    {
        throw new RuntimeException("ScaledRAAppendableFile doesn't support writeLong");
    }

    public boolean ensureLength(long newLength)
    {
        throw new RuntimeException("ScaledRAAppendableFile doesn't support ensureLength");
    }

}
