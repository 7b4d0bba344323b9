package org.apache.lucene.store.crypto.spi;

import java.util.function.Predicate;

import javax.crypto.SecretKey;

/**
 * The AES key that index files are encrypted with, and the rule that decides, by a new file's
 * absolute path, whether it is encrypted at all.
 */
public class IndexEncryptionConfiguration {
    private final SecretKey key;
    private final Predicate<String> encryptedPaths;
    private final FileHeader.Reader fileHeaderReader;

    public IndexEncryptionConfiguration(SecretKey key, Predicate<String> encryptedPaths) {
        this.key = key;
        this.encryptedPaths = encryptedPaths;
        this.fileHeaderReader = FileHeader.reader(key);
    }

    public SecretKey getKey() {
        return key;
    }

    /** Reads a file's header and refuses an encrypted file whose key is not this one. */
    public FileHeader.Reader getFileHeaderReader() {
        return fileHeaderReader;
    }

    public boolean isEncryptionEnabledForPath(String absolutePath) {
        return encryptedPaths.test(absolutePath);
    }
}
