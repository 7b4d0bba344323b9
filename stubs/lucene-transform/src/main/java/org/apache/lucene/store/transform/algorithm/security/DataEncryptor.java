/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. Encrypts through 009_util's own SymmetricCrypter (CipherFactory and BlockCipher),
 * with a key derived from the password and salt by PBKDF2 and a fresh random IV per file.
 * Layout: algorithm (UTF), key length in bits (short), IV length (byte), IV, cipher text.
 */
package org.apache.lucene.store.transform.algorithm.security;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import de.cyvelix.util.crypto.SymmetricCrypter;
import org.apache.lucene.store.transform.algorithm.StoreDataTransformer;

public class DataEncryptor implements StoreDataTransformer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String algorithm;
    private final int keyLength;
    private final String hexKey;
    private final int ivLength;

    /**
     * @param algorithm a JCE transformation such as "AES/CBC/PKCS5Padding"
     * @param keyLength key length in bits
     * @param flag      the caller passes false; no behaviour is attached to it here
     */
    public DataEncryptor(String algorithm, String password, byte[] salt, int keyLength, boolean flag) throws GeneralSecurityException {
        this.algorithm = algorithm;
        this.keyLength = keyLength;
        this.hexKey = deriveHexKey(password, salt, keyLength);
        this.ivLength = algorithm.contains("/ECB") ? 0 : Cipher.getInstance(algorithm).getBlockSize();
    }

    static String deriveHexKey(String password, byte[] salt, int keyLength) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, keyLength);
        return HexFormat.of().formatHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
    }

    public byte[] transform(byte[] data) throws IOException {
        byte[] iv = new byte[ivLength];
        RANDOM.nextBytes(iv);
        String hexIv = ivLength == 0 ? null : HexFormat.of().formatHex(iv);
        byte[] encrypted = SymmetricCrypter.create("Auto", algorithm, hexKey, hexIv).encrypt(data);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream(encrypted.length + 64);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(algorithm);
        out.writeShort(keyLength);
        out.writeByte(ivLength);
        out.write(iv);
        out.write(encrypted);
        out.flush();
        return bytes.toByteArray();
    }
}
