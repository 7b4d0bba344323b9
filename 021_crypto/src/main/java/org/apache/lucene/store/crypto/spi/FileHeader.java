package org.apache.lucene.store.crypto.spi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The header at the start of an encrypted index file: a magic number, the file's random nonce and
 * a check value of the key, so a file opened with another key is refused before any sector is
 * read. A file that does not start with the magic number is unencrypted and has no header.
 */
public final class FileHeader {
    private static final int MAGIC = 0x4C454E43;
    private static final int NONCE_LENGTH = 8;
    private static final int KEY_CHECK_LENGTH = 16;
    private static final int ENCRYPTED_LENGTH = 4 + NONCE_LENGTH + KEY_CHECK_LENGTH;
    private static final FileHeader UNENCRYPTED = new FileHeader(null, null);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] nonce;
    private final byte[] keyCheck;

    private FileHeader(byte[] nonce, byte[] keyCheck) {
        this.nonce = nonce;
        this.keyCheck = keyCheck;
    }

    /** Reads the header of a file from its start. */
    public interface Reader {
        FileHeader read(FileChannel channel) throws IOException;
    }

    /** A header with a fresh nonce for a new file encrypted with the given key. */
    public static FileHeader create(SecretKey key) throws IOException {
        byte[] nonce = new byte[NONCE_LENGTH];
        RANDOM.nextBytes(nonce);
        return new FileHeader(nonce, keyCheck(key, nonce));
    }

    static Reader reader(SecretKey key) {
        return channel -> {
            ByteBuffer buffer = ByteBuffer.allocate(ENCRYPTED_LENGTH);
            while (buffer.hasRemaining() && channel.read(buffer, buffer.position()) > 0) {
            }
            buffer.flip();
            if (buffer.remaining() < ENCRYPTED_LENGTH || buffer.getInt() != MAGIC) {
                return UNENCRYPTED;
            }
            byte[] nonce = new byte[NONCE_LENGTH];
            byte[] check = new byte[KEY_CHECK_LENGTH];
            buffer.get(nonce).get(check);
            if (!MessageDigest.isEqual(check, keyCheck(key, nonce))) {
                throw new IOException("index file was encrypted with another key");
            }
            return new FileHeader(nonce, check);
        };
    }

    private static byte[] keyCheck(SecretKey key, byte[] nonce) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
            byte[] check = new byte[KEY_CHECK_LENGTH];
            System.arraycopy(mac.doFinal(nonce), 0, check, 0, KEY_CHECK_LENGTH);
            return check;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public boolean isEncrypted() {
        return nonce != null;
    }

    /** Bytes the header takes on disk: 0 for an unencrypted file. */
    public long length() {
        return isEncrypted() ? ENCRYPTED_LENGTH : 0;
    }

    /** Writes the header at the start of the file. */
    public void write(FileChannel channel) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(ENCRYPTED_LENGTH).putInt(MAGIC).put(nonce).put(keyCheck);
        buffer.flip();
        while (buffer.hasRemaining()) {
            channel.write(buffer, buffer.position());
        }
    }

    /** The 16-byte counter block of AES/CTR for the given 16-byte block of the file's plain text. */
    public byte[] counterBlock(long blockIndex) {
        return ByteBuffer.allocate(16).put(nonce).putLong(blockIndex).array();
    }
}
