/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. Reverses DataEncryptor through 009_util's own SymmetricCrypter; the algorithm,
 * key length and IV come from the stored bytes. A wrong password fails with an IOException.
 */
package org.apache.lucene.store.transform.algorithm.security;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HexFormat;

import de.cyvelix.util.crypto.SymmetricCrypter;
import org.apache.lucene.store.transform.algorithm.ReadDataTransformer;

public class DataDecryptor implements ReadDataTransformer {
    private final String password;
    private final byte[] salt;

    /**
     * @param flag the caller passes false; no behaviour is attached to it here
     */
    public DataDecryptor(String password, byte[] salt, boolean flag) {
        this.password = password;
        this.salt = salt;
    }

    public byte[] transform(byte[] data) throws IOException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);
        String algorithm = in.readUTF();
        int keyLength = in.readShort();
        byte[] iv = new byte[in.readByte()];
        in.readFully(iv);
        byte[] encrypted = Arrays.copyOfRange(data, data.length - bytes.available(), data.length);
        try {
            String hexIv = iv.length == 0 ? null : HexFormat.of().formatHex(iv);
            return SymmetricCrypter.create("Auto", algorithm, DataEncryptor.deriveHexKey(password, salt, keyLength), hexIv).decrypt(encrypted);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IOException("cannot decrypt index file (wrong password?)", e);
        }
    }
}
