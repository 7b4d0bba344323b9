/*
 * Computes an MD5 digest of a byte array by streaming it through a DigestInputStream with a 32 KB
 * read buffer. The resulting bytes are rendered as lowercase hex, two characters per byte.
 */
package de.cyvelix.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hasher {
    private static char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };


    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length << 1);
        for (byte b : bytes) {
            // Masking with 0xf0 before the shift stops a negative byte from sign-extending into a
            // bad index. For example, byte -1 (0xff) yields 'f' then 'f'.
            sb.append(hexDigits[(b & 0xf0) >> 4]);
            sb.append(hexDigits[b & 0x0f]);
        }
        return sb.toString();
    }

    public static String md5Hex(byte[] data) throws NoSuchAlgorithmException, IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        String hexString = digest(stream, "MD5");
        // Closing the byte-array stream has no effect on the already computed result.
        stream.close();
        return hexString;
    }

    private static String digest(InputStream is, String algorithm) throws NoSuchAlgorithmException, IOException {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.reset();
        DigestInputStream dis = new DigestInputStream(is, messageDigest);
        byte[] buffer = new byte[32768];
        // The read loop only drives every byte through messageDigest; the buffer's contents are
        // discarded.
        while (dis.read(buffer) != -1) {
        }
        byte[] digestBytes = messageDigest.digest();
        return toHex(digestBytes);
    }
}
