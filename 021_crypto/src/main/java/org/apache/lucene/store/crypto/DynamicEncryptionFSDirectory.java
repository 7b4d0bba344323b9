/*
 * Routes every file to one of two wrapped directories, one for encrypted and one for plain files.
 * For reads and lengths, it opens the file and reads its header, so the choice follows what is on
 * disk. For new outputs, it asks the configuration about the file's absolute path. Sync, flush and
 * close are passed on to both wrapped directories, because the names are not split by which
 * directory wrote each file.
 */
package org.apache.lucene.store.crypto;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.FSLockFactory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.LockFactory;
import org.apache.lucene.store.crypto.spi.FileHeader;
import org.apache.lucene.store.crypto.spi.IndexEncryptionConfiguration;
import org.apache.lucene.util.IOUtils;

public class DynamicEncryptionFSDirectory extends FSDirectory {
    /**
     * Supplies the header reader and the per-path encryption decision for new outputs.
     */
    final IndexEncryptionConfiguration configuration;
    private final Directory encryptedDirectory;
    private final Directory unencryptedDirectory;
    private final FileHeader.Reader headerReader;

    public DynamicEncryptionFSDirectory(Path path,
                                        IndexEncryptionConfiguration configuration,
                                        Directory encryptedDirectory,
                                        Directory unencryptedDirectory) throws IOException {
        // Uses the default filesystem lock factory when none is given.
        this(path, configuration, encryptedDirectory, unencryptedDirectory, FSLockFactory.getDefault());
    }

    public DynamicEncryptionFSDirectory(Path path,
                                        IndexEncryptionConfiguration configuration,
                                        Directory encryptedDirectory,
                                        Directory unencryptedDirectory,
                                        LockFactory lockFactory) throws IOException {
        super(path, lockFactory);
        this.encryptedDirectory = encryptedDirectory;
        this.unencryptedDirectory = unencryptedDirectory;
        this.configuration = configuration;
        // The reader is fetched once and reused by every header read in this class.
        this.headerReader = configuration.getFileHeaderReader();
    }

    @Override
    public IndexInput openInput(String name, IOContext context) throws IOException {
        ensureOpen();
        ensureCanRead(name);
        Path input = directory.resolve(name);

        // The header read here decides the branch, so files written before a configuration change
        // still open through the directory that matches their content; the chosen directory then
        // opens the file again on its own.
        FileHeader header = readHeader(input);
        if (header.isEncrypted()) {
            return encryptedDirectory.openInput(name, context);
        } else {
            return unencryptedDirectory.openInput(name, context);
        }
    }

    @Override
    public void sync(Collection<String> names) throws IOException {
        // Each wrapped directory receives the whole list, including names that it did not write.
        unencryptedDirectory.sync(names);
        encryptedDirectory.sync(names);
    }

    public void flush(Collection<String> names) throws IOException {
        // The plain directory is flushed first and then the encrypted one; only an
        // EncryptedFSDirectory acts on the call.
        flush(unencryptedDirectory, names);
        flush(encryptedDirectory, names);
    }

    /**
     * Lucene's Directory has no flush, so only a wrapped EncryptedFSDirectory, which holds sectors
     * back, is flushed.
     */
    private static void flush(Directory directory, Collection<String> names) throws IOException {
        if (directory instanceof EncryptedFSDirectory) {
            ((EncryptedFSDirectory) directory).flush(names);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // This directory is closed before the wrapped ones, so later calls fail at ensureOpen
        // while the two delegates shut down.
        super.close();
        try {
            // IOUtils.close tries both directories even if the first one throws, and any
            // IOException is then rethrown unchecked.
            IOUtils.close(unencryptedDirectory, encryptedDirectory);
        } catch (IOException e) {
            IOUtils.reThrowUnchecked(e);
        }
    }

    @Override
    public long fileLength(String name) throws IOException {
        // The write lock answers 0 before any open check, so no header read is attempted on it.
        if (IndexWriter.WRITE_LOCK_NAME.equals(name)) {
            return 0;
        }

        ensureOpen();
        ensureCanRead(name);
        Path input = directory.resolve(name);

        // The file is opened once for this header and again by the delegate, because the encrypted
        // directory reports the unencrypted length rather than the size on disk.
        FileHeader header = readHeader(input);
        if (header.isEncrypted()) {
            return encryptedDirectory.fileLength(name);
        } else {
            return unencryptedDirectory.fileLength(name);
        }
    }

    /**
     * Lucene's FSDirectory has no output hook of its own, so every output is created here.
     */
    @Override
    public IndexOutput createOutput(String name, IOContext context) throws IOException {
        return createFSIndexOutput(name, context);
    }

    protected IndexOutput createFSIndexOutput(String name, IOContext context, OpenOption... options) throws IOException {
        ensureOpen();

        // The decision is made when the file is created, using its absolute path; after that,
        // reads rely on the stored header rather than on this setting.
        if (configuration.isEncryptionEnabledForPath(directory.resolve(name).toAbsolutePath().toString())) {
            return encryptedDirectory.createOutput(name, context);
        } else {
            return unencryptedDirectory.createOutput(name, context);
        }
    }

    private FileHeader readHeader(Path input) throws IOException {
        // The channel exists only to read the header and is closed before the method returns.
        try (FileChannel channel = FileChannel.open(input, StandardOpenOption.READ)) {
            return headerReader.read(channel);
        }
    }
}
