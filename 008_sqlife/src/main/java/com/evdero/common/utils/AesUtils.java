package com.evdero.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stored secrets are Base64 of a 12-byte IV followed by the AES-GCM cipher text, under a key
 * derived from the application name.
 */
public final class AesUtils {
    private AesUtils() {
    }

    public static String decrypt(String value) throws Exception {
        var data = Base64.getDecoder().decode(value);
        var key = MessageDigest.getInstance("SHA-256").digest("com.evdero.sqlife".getBytes(StandardCharsets.UTF_8));
        var cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }
}
