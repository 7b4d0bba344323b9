package org.apache.lucene.store.crypto;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.apache.lucene.store.crypto.spi.FileHeader;
import org.apache.lucene.store.crypto.spi.IndexEncryptionConfiguration;

/**
 * The configuration as the directory uses it: one AES/CTR cipher per thread, since a Cipher is not
 * thread safe, and the header of each output that is still being written, by absolute path.
 */
class ThreadLocalIndexEncryptionConfiguration {
    private final IndexEncryptionConfiguration configuration;
    private final ConcurrentHashMap<String, FileHeader> outputHeaders = new ConcurrentHashMap<>();
    private final ThreadLocal<Cipher> ciphers = ThreadLocal.withInitial(() -> {
        try {
            return Cipher.getInstance("AES/CTR/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    });

    ThreadLocalIndexEncryptionConfiguration(IndexEncryptionConfiguration configuration) {
        this.configuration = configuration;
    }

    void saveEncryptionContextForOutput(String outputPath) throws IOException {
        outputHeaders.put(outputPath, FileHeader.create(configuration.getKey()));
    }

    FileHeader createFileHeader(String outputPath) {
        return outputHeaders.get(outputPath);
    }

    void removeEncryptionContextForOutput(String outputPath) {
        outputHeaders.remove(outputPath);
    }

    void clear() {
        outputHeaders.clear();
        ciphers.remove();
    }

    /**
     * Encrypts or decrypts (CTR is its own inverse) the sector with the given index: the counter
     * continues across sectors, so every 16-byte block of a file gets its own counter value.
     */
    void crypt(FileHeader header, long sectorIndex, int sectorSize, ByteBuffer input, ByteBuffer output) throws IOException {
        try {
            Cipher cipher = ciphers.get();
            cipher.init(Cipher.ENCRYPT_MODE, configuration.getKey(),
                    new IvParameterSpec(header.counterBlock(sectorIndex * (sectorSize / 16))));
            cipher.doFinal(input, output);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
