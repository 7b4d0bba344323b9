package de.cyvelix.util.cipher;

import java.security.GeneralSecurityException;

/**
 * Ein BlockCipher ist in der Lage in Blöcken arbeitende Verschlüsselungsalgorithmen einzubinden.
 * Der Provider wird entweder über Factory per String-Parameter als SunJCE, IBMJCE oder Cryptix caseinsensitiv ausgewählt
 * oder direkt explizit erzeugt.
 * Das Schlüssel-Objekt wir mittels <tt>setKey</tt> realisiert.
 * Die Verschlüsselungen werden nun mittels <tt>encrypt</tt> oder <tt>decrypt</tt> abgewickelt.
 */
public interface BlockCipher
{
    /**
     * Key and IV are hex strings. setKey must be called before encrypt or decrypt, because both
     * initialise the cipher with the stored key.
     */
    public abstract void setKey(String hexKey, String hexIV);
    public abstract byte[] encrypt(byte[] input) throws GeneralSecurityException;
    public abstract byte[] decrypt(byte[] input) throws GeneralSecurityException;
}
