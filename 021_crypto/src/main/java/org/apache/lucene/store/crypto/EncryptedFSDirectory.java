/*
 * Stores files as a header followed by encrypted sectors, with encryption done off the writing
 * thread. Each output is bound round-robin to one of several Disruptor ring buffers, and each
 * buffer is drained by a single handler thread that shares the buffer pool and the thread-local
 * configuration. Open outputs are tracked by name so that flush and sync can wait on them.
 * Unencrypted lengths are cached: an entry is filled when an output closes or by scanning sector
 * headers, and dropped on delete or re-creation. A per-path encryption context is saved when an
 * output is created and removed when it closes or its file is deleted.
 */
package org.apache.lucene.store.crypto;

import com.datastax.bdp.shade.com.google.common.base.Preconditions;
import com.datastax.bdp.shade.com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.datastax.bdp.shade.com.lmax.disruptor.RingBuffer;
import com.datastax.bdp.shade.com.lmax.disruptor.dsl.Disruptor;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.lucene.index.IndexFileNames;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.FSLockFactory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.LockFactory;
import org.apache.lucene.store.crypto.spi.FileHeader;
import org.apache.lucene.store.crypto.spi.IndexEncryptionConfiguration;
import org.apache.lucene.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedFSDirectory extends FSDirectory {
    /**
     * Plaintext bytes held by one sector; it also sets the size of every pooled buffer.
     */
    public final static int UNENCRYPTED_SECTOR_SIZE = 8192;
    /**
     * Slots per ring buffer; the Disruptor requires a power of two, which 64 is.
     */
    public final static int UNENCRYPTED_SECTORS_PER_RING_BUFFER_COUNT = 64;
    /**
     * 10 MiB, which gives 10485760 / 8192 = 1280 pooled sector buffers.
     */
    public final static int DEFAULT_BUFFER_POOL_SIZE_IN_BYTES = 10 * 1024 * 1024;
    public final static int DEFAULT_ENCRYPTION_WORKERS_COUNT = Runtime.getRuntime().availableProcessors();
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * One Disruptor per encryption worker, each with exactly one event handler.
     */
    private final Disruptor<EncryptSectorEvent>[] disruptors;
    /**
     * Increments once per created output to pick its ring buffer round-robin.
     */
    private final AtomicInteger indexOutputID = new AtomicInteger(0);
    /**
     * Feeds the base-36 suffix of temp file names.
     */
    private final AtomicLong nextTempFileCounter = new AtomicLong();
    private final int unencryptedSectorSize;
    private final FileHeader.Reader headerReader;
    /**
     * Outputs not yet closed, keyed by file name; each entry is removed by its output's close
     * callback.
     */
    private final ConcurrentHashMap<String, EncryptedFSIndexOutput> openOutputs = new ConcurrentHashMap<>();
    /**
     * Unencrypted lengths keyed by name, so fileLength and openInput can avoid scanning sectors.
     */
    private final ConcurrentHashMap<String, Long> outputLengthCache = new ConcurrentHashMap<>();
    private final BufferPool bufferPool;

    /**
     * Shared with inputs, headers and handler threads; it also holds the per-output encryption
     * contexts keyed by absolute path.
     */
    final ThreadLocalIndexEncryptionConfiguration context;

    public EncryptedFSDirectory(Path directory, IndexEncryptionConfiguration encryptionConfiguration) throws IOException {
        this(directory, encryptionConfiguration, FSLockFactory.getDefault());
    }

    public EncryptedFSDirectory(Path directory, IndexEncryptionConfiguration encryptionConfiguration, LockFactory lockFactory) throws IOException {
        this(directory, encryptionConfiguration, DEFAULT_BUFFER_POOL_SIZE_IN_BYTES, DEFAULT_ENCRYPTION_WORKERS_COUNT, lockFactory);
    }

    public EncryptedFSDirectory(Path directory, IndexEncryptionConfiguration encryptionConfiguration, int bufferPoolSize, int encryptionWorkersCount, LockFactory lockFactory) throws IOException {
        super(directory, lockFactory);
        this.unencryptedSectorSize = UNENCRYPTED_SECTOR_SIZE;
        this.context = new ThreadLocalIndexEncryptionConfiguration(encryptionConfiguration);
        this.headerReader = encryptionConfiguration.getFileHeaderReader();
        // Integer division sets the buffer count: the default gives 1280, and a pool size below
        // 8192 gives 0 buffers.
        this.bufferPool = new BufferPool(bufferPoolSize / unencryptedSectorSize, unencryptedSectorSize);
        // The array must exist before the start method fills it slot by slot.
        this.disruptors = new Disruptor[encryptionWorkersCount];
        startDisruptorsAndWaitForEventHandlers(encryptionWorkersCount);
    }

    @SuppressWarnings("resource")
    @Override
    public IndexInput openInput(String name, IOContext context) throws IOException {
        ensureOpen();
        ensureCanRead(name);

        // The channel is owned by the returned input; it is closed here only if reading the header
        // or the size fails.
        final FileChannel inputChannel = FileChannel.open(directory.resolve(name), StandardOpenOption.READ);
        FileHeader header;
        final long unencryptedInputSize;
        try {
            header = headerReader.read(inputChannel);
            unencryptedInputSize = getUnencryptedInputSize(name, inputChannel, header.length());
        } catch (Throwable t) {
            IOUtils.closeWhileHandlingException(inputChannel);
            throw t;
        }

        // The input spans the whole plaintext, from offset 0 to the cached or scanned unencrypted
        // length, and the decorator wraps it for access from several threads.
        return new ThreadSafeIndexInputDecorator(new EncryptedFSIndexInput(name,
                inputChannel,
                header,
                unencryptedSectorSize,
                this.context,
                0L,
                unencryptedInputSize));
    }

    @Override
    public long fileLength(String name) throws IOException {
        ensureOpen();
        ensureCanRead(name);
        Path path = directory.resolve(name);
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
            FileHeader header = headerReader.read(channel);
            // Reports the plaintext length, not the size on disk, and caches it like openInput
            // does.
            return getUnencryptedInputSize(name, channel, header.length());
        }
    }

    @Override
    public void sync(Collection<String> names) throws IOException {
        // Pending sectors are written out before the filesystem sync, so the fsync covers them.
        flush(names);
        super.sync(names);
    }

    /**
     * Waits until the sectors already written to the named open outputs are encrypted and on disk.
     */
    public void flush(Collection<String> names) throws IOException {
        for (String resourceName : names) {
            EncryptedFSIndexOutput output = openOutputs.get(resourceName);
            // Names without an open output, whether already closed or never written here, need no
            // waiting.
            if (output != null) {
                output.sync();
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // The parent is closed first so new calls fail at ensureOpen; each output then closed
        // removes itself from openOutputs, which the weakly consistent iterator of
        // ConcurrentHashMap tolerates.
        super.close();
        try {
            for (EncryptedFSIndexOutput output : openOutputs.values()) {
                output.close();
            }
            for (Disruptor<EncryptSectorEvent> disruptor : disruptors) {
                // Each shutdown waits up to 5 seconds for queued sectors, and a timeout surfaces
                // as an exception.
                disruptor.shutdown(5, TimeUnit.SECONDS);
            }
            bufferPool.clear();
            outputLengthCache.clear();
            context.clear();
        } catch (Exception e) {
            // The first failure skips the remaining cleanup steps and is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void deleteFile(String name) throws IOException {
        super.deleteFile(name);
        
        // Dropping the cached length and the context keeps a later file with the same name from
        // getting stale values.
        outputLengthCache.remove(name);
        String outputPath = directory.resolve(name).toAbsolutePath().toString();
        context.removeEncryptionContextForOutput(outputPath);
    }

    /**
     * Lucene's FSDirectory has no output hook of its own, so every output is created here.
     */
    @Override
    public IndexOutput createOutput(String name, IOContext context) throws IOException {
        return createFSIndexOutput(name, context);
    }

    /**
     * Temp files (index sorting, point data beyond the in-heap sort buffer) are read back through
     * openInput, so they are encrypted like every other output, under FSDirectory's temp names.
     */
    @Override
    public IndexOutput createTempOutput(String prefix, String suffix, IOContext context) throws IOException {
        ensureOpen();
        // Draws counters until the name matches no existing file; for example prefix "_0", suffix
        // "sort" and counter 35 give "_0_sort_z.tmp".
        while (true) {
            String name = IndexFileNames.segmentFileName(prefix,
                    suffix + "_" + Long.toString(nextTempFileCounter.getAndIncrement(), Character.MAX_RADIX), "tmp");
            if (Files.notExists(directory.resolve(name))) {
                return createFSIndexOutput(name, context);
            }
        }
    }

    protected EncryptedFSIndexOutput createFSIndexOutput(String name, IOContext context, OpenOption... options) throws IOException {
        ensureOpen();
        // A rewritten file must not keep the length of its previous contents.
        outputLengthCache.remove(name);

        String outputPath = directory.resolve(name).toAbsolutePath().toString();
        // The context is saved before the header is built, because the header is created from the
        // same path.
        this.context.saveEncryptionContextForOutput(outputPath);

        EncryptedFSIndexOutput output = new EncryptedFSIndexOutput(directory,
                name,
                this.context.createFileHeader(outputPath),
                unencryptedSectorSize,
                getDisruptorBuffer(),
                bufferPool,
                () -> {
                    LOGGER.debug("Index output [{}] closed.", name);
                    long unencryptedSize = openOutputs.remove(name).getFilePointer();
                    outputLengthCache.put(name, unencryptedSize);
                    this.context.removeEncryptionContextForOutput(outputPath);
                }
        );

        LOGGER.debug("Index output [{}] created.", name);
        // Registered only after construction, so flush and close can find the output.
        openOutputs.put(name, output);
        return output;
    }


    private long getUnencryptedInputSize(String inputName, FileChannel channel, long offset) throws IOException {
        if (outputLengthCache.containsKey(inputName)) {
            return outputLengthCache.get(inputName);
        } else {
            // Cache miss: the sectors are scanned once and the result is stored for later calls.
            long size = getUnencryptedInputSize(channel, offset);
            outputLengthCache.put(inputName, size);
            return size;
        }
    }

    private long getUnencryptedInputSize(FileChannel input, long offset) throws IOException {
        long encryptedInputSize = input.size();
        // A zero-length file reports 0 without any sector scan.
        if (encryptedInputSize == 0) {
            return encryptedInputSize;
        }
        long unencryptedInputSize = 0;
        // each sector starts with a 16-byte header
        ByteBuffer sectorHeader = ByteBuffer.allocate(SectorUtil.SECTOR_HEADER_SIZE);

        // Walks the sector headers from the end of the file header; for example, two sectors
        // holding 8192 and 100 plaintext bytes sum to 8292.
        for (long fileOffset = offset; fileOffset < encryptedInputSize; ) {
            sectorHeader.clear();
            // Positional reads leave the channel's own position untouched for the input that will
            // use it.
            input.read(sectorHeader, fileOffset);
            sectorHeader.rewind();
            SectorMetadata sectorMetadata = SectorUtil.readSectorHeader(sectorHeader);
            unencryptedInputSize = unencryptedInputSize + sectorMetadata.getDecryptedPayloadSize();
            // The next sector header lies 16 bytes plus the encrypted payload further on.
            fileOffset = fileOffset + (SectorUtil.SECTOR_HEADER_SIZE + sectorMetadata.getEncryptedPayloadSize());
        }

        return unencryptedInputSize;
    }

    @SuppressWarnings("unchecked")
    private void startDisruptorsAndWaitForEventHandlers(int concurrency) {
        Preconditions.checkArgument(concurrency > 0);
        // The count is one per handler, so the await returns only after every handler has counted
        // down.
        CountDownLatch startupLatch = new CountDownLatch(concurrency);
        for (int i = 0; i < concurrency; i++) {
            disruptors[i] = new Disruptor<>(new EncryptSectorEvent.EncryptSectorEventFactory(),
                    UNENCRYPTED_SECTORS_PER_RING_BUFFER_COUNT,
                    new ThreadFactoryBuilder().setNameFormat("lucene-encryption-thread-" + i).setDaemon(true).build());
            disruptors[i].handleEventsWith(new EncryptSectorEventHandler(context, bufferPool, startupLatch));
            disruptors[i].start();
        }
        try {
            startupLatch.await();
        } catch (InterruptedException e) {
            // An interrupt during startup is rethrown unchecked, because the constructor declares
            // only IOException.
            IOUtils.reThrowUnchecked(e);
        }
    }

    private RingBuffer<EncryptSectorEvent> getDisruptorBuffer() {
        // floorMod keeps the index non-negative after the counter overflows; for example,
        // Integer.MIN_VALUE with 4 disruptors maps to slot 0.
        return disruptors[Math.floorMod(indexOutputID.getAndIncrement(), disruptors.length)].getRingBuffer();
    }

}
