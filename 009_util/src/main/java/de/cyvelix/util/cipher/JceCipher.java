/*
 * Implements BlockCipher on a JCE Cipher looked up by transformation name among the installed
 * providers. setKey turns hex strings into a secret key and an optional IV spec. Each encrypt or
 * decrypt call initialises the cipher for its direction and processes the whole input in one
 * doFinal.
 */
package de.cyvelix.util.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.cyvelix.util.HexUtil;

/**
 * Verwirklichung von BlockCipher auf Java-Cipher-Extension-Basis.
 */
public final class JceCipher implements BlockCipher
{
    private final Cipher cipher;
    private SecretKey secretKey;
    /**
     * Remains null when setKey receives a null IV, which makes encrypt and decrypt initialise
     * without parameters, as ECB needs.
     */
    private IvParameterSpec ivSpec; // AlgorithmParameterSpec für Modi mit IV: CBC, PCBC, CTS, CFB<n>, OFB<n>

    JceCipher(String algorithmMode) throws GeneralSecurityException
    {
        cipher = Cipher.getInstance(algorithmMode);
    }

    @Override
    public final void setKey(String keyHexString, String ivHexString)
    {
        byte[] keyBytes = HexUtil.toBytes(keyHexString);
        byte[] ivBytes = null;

        if(ivHexString != null)
        {
            ivBytes = HexUtil.toBytes(ivHexString);
        }

        // For a transformation such as "AES/CBC/PKCS5Padding" the text before the first slash,
        // "AES", is the key algorithm name SecretKeySpec needs; a bare "AES" is kept as is.
        String algorithm = cipher.getAlgorithm();
        int first;
        if((first = algorithm.indexOf("/")) != -1)
        {
            algorithm = algorithm.substring(0, first);
        }

        secretKey = new SecretKeySpec(keyBytes, algorithm);
        if(ivBytes != null)
        {
            ivSpec = new IvParameterSpec(ivBytes);
        }
    }

    @Override
    public final byte[] encrypt(byte[] input) throws GeneralSecurityException
    {
        // Without an IV the key alone is passed to init.
        if(ivSpec == null)
        {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        }
        else
        {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        }

        return cipher.doFinal(input);
    }

    @Override
    public final byte[] decrypt(byte[] input) throws GeneralSecurityException
    {
        if(ivSpec == null)
        {
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
        }
        else
        {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        }

        return cipher.doFinal(input);
    }
}
