/*
 * Wraps one BlockCipher, looked up from CipherFactory by provider and cipher name and keyed once
 * at construction. Its encrypt and decrypt serialize access to that cipher.
 */
package de.cyvelix.util.crypto;

import de.cyvelix.util.cipher.BlockCipher;
import de.cyvelix.util.cipher.CipherFactory;

import java.security.GeneralSecurityException;

public final class SymmetricCrypter {
    private BlockCipher cipher;

    public static SymmetricCrypter create(String providerName, String cipherName, String keyString, String ivString) {
        return new SymmetricCrypter(providerName, cipherName, keyString, ivString);
    }

    /**
     * A checked GeneralSecurityException from the lookup or from setKey becomes a
     * RuntimeException, so create either returns a keyed instance or throws.
     */
    private SymmetricCrypter(String providerName, String cipherName, String keyString, String ivString) {
        try {
            cipher = CipherFactory.getInstance(providerName, cipherName);
            cipher.setKey(keyString, ivString);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public final byte[] encrypt(byte[] data) {
        // Null data returns null instead of throwing, and any exception from the cipher is wrapped
        // in a RuntimeException.
        if ((cipher != null) && (data != null)) {
            try {
                // Locking on the cipher lets threads share one crypter without calls interleaving
                // on the same cipher state.
                synchronized (cipher) {
                    return cipher.encrypt(data);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * Mirrors encrypt: null in gives null out, and the call holds the same lock.
     */
    public final byte[] decrypt(byte[] data) {
        if ((cipher != null) && (data != null)) {
            try {
                synchronized (cipher) {
                    return cipher.decrypt(data);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
    }
}
