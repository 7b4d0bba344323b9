/*
 * Wraps a Blowfish cipher from the Cryptix provider behind BlockCipher. The constructor looks the
 * cipher up by name and, if the provider is not yet known, registers it and tries once more.
 * setKey stores a raw key and, outside ECB mode, passes the IV to the cipher. encrypt and decrypt
 * reinitialise the cipher with that key on every call, so setKey has to come before either of
 * them.
 */
package de.cyvelix.util.cipher;

import cryptix.provider.Cryptix;
import cryptix.provider.cipher.Blowfish;
import cryptix.provider.key.RawKey;

import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import de.cyvelix.util.HexUtil;

import xjava.security.Cipher;
import xjava.security.FeedbackCipher;

/**
 * Verwirklichung von BlockCipher auf Cryptix-Basis.
 */
public final class CryptixCipher implements BlockCipher
{
    private Cipher cipher;
    private RawKey key;

    public CryptixCipher(String algorithmMode) throws GeneralSecurityException
    {
        // Only transformation names starting with "Blowfish" are accepted; a name such as
        // "DES/CBC" goes to the else branch and ends in an exception.
        if(algorithmMode.startsWith("Blowfish"))
        {
            try
            {
                cipher = Blowfish.getInstance(algorithmMode, "Cryptix");
            }
            catch(NoSuchProviderException e)
            {
                // versuche den Cryptix-Provider dynamisch zu registrieren
                System.out.println("CipherCryptix: Versuch Cryptix-Provider dynamisch zu registrieren");
                // Adding the provider changes the JVM-wide provider list, so the retry can find
                // "Cryptix" by name; a second failure is rethrown as GeneralSecurityException.
                Security.addProvider(new Cryptix());
                try
                {
                    cipher = Blowfish.getInstance(algorithmMode, "Cryptix");
                }
                catch(NoSuchProviderException ee)
                {
                    // falls alles Nichts hilft, geben wir auf
                    System.err.println("CipherCryptix: Versuch Cryptix-Provider dynamisch zu registrieren fehlgeschlagen; wir geben auf");
                    throw new GeneralSecurityException(ee.toString());
                }
            }
            catch(NoSuchAlgorithmException e)
            {
                throw new GeneralSecurityException(e.toString());
            }
        }
        else
        {
            throw new GeneralSecurityException("CipherCryptix: Transformation '" + algorithmMode + "' nicht unterstützt");
        }
    }

    @Override
    public final void setKey(String k, String hexIV)
    {
        // The key takes its algorithm name from the cipher itself, so key and cipher always agree;
        // the hex string becomes raw key bytes.
        this.key = new RawKey(cipher.getAlgorithm(), HexUtil.toBytes(k));
        // außer im ECB-Modus wird ein Initialisierungsvektor benötigt
        if(!cipher.getMode().equals("ECB"))
        {
            ((FeedbackCipher)cipher).setInitializationVector(HexUtil.toBytes(hexIV));
        }
    }

    @Override
    public final byte[] encrypt(byte[] input) throws GeneralSecurityException
    {
        try
        {
            // Initialising on each call resets the cipher, so one instance can switch between
            // encrypt and decrypt; a KeyException is wrapped so callers only handle
            // GeneralSecurityException.
            cipher.initEncrypt(key);
        }
        catch(KeyException e)
        {
            throw new GeneralSecurityException(e.toString());
        }

        return cipher.crypt(input);
    }

    @Override
    public final byte[] decrypt(byte[] input) throws GeneralSecurityException
    {
        try
        {
            // Same reset as in encrypt, here for the decrypt direction.
            cipher.initDecrypt(key);
        }
        catch(KeyException e)
        {
            throw new GeneralSecurityException(e.toString());
        }

        return cipher.crypt(input);
    }
}
