/*
 * Checks that the Cryptix and the JDK-backed ("Auto") Blowfish CBC ciphers, given the same hex key
 * and IV, produce identical ciphertext and each decrypt it back to the plain text.
 */
package de.cyvelix.util.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CipherFactoryTest
{
    private static final String KEY = "00112233445566778899aabbccddeeff";
    private static final String IV = "0102030405060708";

    @Test
    public void cryptixBlowfishAgreesWithTheJdkOne() throws Exception
    {
        // Seventeen bytes is one more than two 8-byte blocks, so PKCS5 padding adds 7 bytes and
        // the ciphertext has 24.
        byte[] plain = "seventeen bytes!!".getBytes(StandardCharsets.US_ASCII);
        BlockCipher cryptix = CipherFactory.getInstance("Cryptix", "Blowfish/CBC/PKCS5Padding");
        cryptix.setKey(KEY, IV);
        BlockCipher jce = CipherFactory.getInstance("Auto", "Blowfish/CBC/PKCS5Padding");
        jce.setKey(KEY, IV);

        byte[] encrypted = cryptix.encrypt(plain);
        // Rules out a cipher that changes nothing: the leading bytes must differ from the plain
        // text.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(encrypted, plain.length)));
        assertArrayEquals(encrypted, jce.encrypt(plain));
        assertArrayEquals(plain, jce.decrypt(encrypted));
        assertArrayEquals(plain, cryptix.decrypt(encrypted));
    }
}
