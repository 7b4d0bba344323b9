package com.alvitra.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class to provide encrypt/decrypt functionality for byte arrays and streams, plus hashing helpers.
 */
public class CryptoUtils extends Utils {

    public static OutputStream encryptOutputStream(OutputStream stream, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES");
        return encryptOutputStream(stream, cipher, key);
    }

    public static OutputStream encryptOutputStream(OutputStream stream, Cipher cipher, Key key) throws InvalidKeyException {
        if (cipher != null) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            stream = new CipherOutputStream(stream, cipher);
        }

        return stream;
    }

    public static InputStream decryptInputStream(InputStream stream, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES");
        return decryptInputStream(stream, cipher, key);
    }

    public static InputStream decryptInputStream(InputStream stream, Cipher cipher, Key key) throws InvalidKeyException {
        if (cipher != null) {
            cipher.init(Cipher.DECRYPT_MODE, key);
            stream = new CipherInputStream(stream, cipher);
        }

        return stream;
    }

    public static byte[] encrypt(byte[] buf, byte[] key) throws GeneralSecurityException {
        return encrypt(buf, new SecretKeySpec(key, "AES"));
    }

    public static byte[] encrypt(byte[] buf, Key key) throws GeneralSecurityException {
        // TODO: get rid of cost of creating of new Cipher twice for encryption and decryption
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(buf);
    }

    public static byte[] decrypt(byte[] buf, byte[] key) throws GeneralSecurityException {
        return decrypt(buf, new SecretKeySpec(key, "AES"));
    }

    public static byte[] decrypt(byte[] buf, Key key) throws GeneralSecurityException {
        // TODO: get rid of cost of creating of new Cipher twice for encryption and decryption
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(buf);
    }

    public static SecretKey generateSecretKey(String algorithm, int keySize) throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(algorithm);
        generator.init(keySize);
        return generator.generateKey();
    }

    /**
     * Calc a hash for the byte array by using SHA-256 algo. This hash could be used as a key for encryption.
     * @param inBuf source data for hash calculation
     * @return hash calculated dor the given inBuf
     * @throws NoSuchAlgorithmException No such alg. See more info in a javadoc for MessageDigest.
     */
    public static byte[] calcSha256Hash(byte[] inBuf) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.reset();
        messageDigest.update(inBuf);
        return messageDigest.digest();
    }

    public static MessageDigest createSha256Digest() throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.reset();
        return messageDigest;
    }

    private static final int CALC_BUF_SIZE = 256 * 1024;
    /**
     * Calculation of SHA-256 hash for a given InputStream.
     * @param is InputStream, hash for which supposed to be calculated.
     * @return byte[] represents a hash calculated from the given InputStream (SHA-256 hash algo is used).
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static byte[] calcSha256Hash(InputStream is) throws NoSuchAlgorithmException, IOException {
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.reset();
        final byte[] buffer = new byte[CALC_BUF_SIZE];
        int sizeRead = is.read(buffer);
        while (sizeRead > 0) {
            messageDigest.update(buffer, 0, sizeRead);
            sizeRead = is.read(buffer);
        }
        return messageDigest.digest();
    }

    public static interface HashCalculator {
        byte[] calculateHash() throws IOException, NoSuchAlgorithmException;
    }

    public static class Sha256FileHashCalculator implements HashCalculator {
        private File file;
        public Sha256FileHashCalculator(File file) { this.file = file; }
        public byte[] calculateHash() throws IOException, NoSuchAlgorithmException {
            InputStream is = new FileInputStream(file);
            try {
                return calcSha256Hash(is);
            }
            finally {
                is.close();
            }
        }
    }

    public static class Sha256RandomAccessFileHashCalculator implements HashCalculator {
        private RandomAccessFile file;
        public Sha256RandomAccessFileHashCalculator(RandomAccessFile file) { this.file = file; }
        public byte[] calculateHash() throws IOException, NoSuchAlgorithmException {
            InputStream is = new RandomAccessFileInputStream(file);
            return calcSha256Hash(is);
        }
    }

    /**
     * Calculation of digest for a given data array.
     *
     * @param data Data array, digest for which supposed to be calculated.
     * @param digestType type of digest utils MessageDigest.getInstance(digestType) call.
     * @return hex string representing the digest calculated from the given data.
     */
    public static String calculateDigest(byte[] data, String digestType) throws NoSuchAlgorithmException {
        return bytesToHex(MessageDigest.getInstance(digestType).digest(data));
    }

    public static String calculateDigest(String str1, String str2, String digestType) throws NoSuchAlgorithmException {
        byte[] b1 = str1 != null ? str1.getBytes() : null;
        byte[] b2 = str2 != null ? str2.getBytes() : null;
        int size = ((b1 != null ? b1.length : 0) + (b2 != null ? b2.length : 0));
        byte[] data = size != 0 ? new byte[size] : null;
        if (b1 != null)
            System.arraycopy(b1, 0, data, 0, b1.length);

        if (b2 != null)
            System.arraycopy(b2, 0, data,(b1 != null ? b1.length : 0), b2.length);

        return data != null ? calculateDigest(data, digestType) : null;
    }
}
