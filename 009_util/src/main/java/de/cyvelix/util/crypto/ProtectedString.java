/*
 * Keeps a string only as bytes transformed with a per-instance key. The seed comes from the
 * creation time and is folded into an MD5-derived key string, so the stored bytes mean something
 * only together with their own seed. Every constructor and decrypt() build a fresh
 * SymmetricCrypter from the same three selectString values: cipher name 'a', key 'r' and IV 'i'.
 * The int constructor picks one of the built-in strings, while the String constructor takes caller
 * text. finalize zeroes the bytes when the object is collected.
 */
package de.cyvelix.util.crypto;

import de.cyvelix.util.CommonUtil;

public final class ProtectedString {
    private byte[] encryptedValue;
    /**
     * The seed is the hash of the current time in milliseconds as a decimal string, so two
     * instances made in the same millisecond share a seed. The key string derived from it differs
     * for any other seed, so the value must only be processed with this field.
     */
    private int seed = ((System.currentTimeMillis() + "").hashCode());

    /**
     * Leaves encryptedValue null, so decrypt returns null.
     */
    public ProtectedString() {
    }

    /**
     * type 0 to 14 selects ids 'A' through 'O', and 101 and 102 select 'X' and 'Y'. Any other type
     * leaves the value null.
     */
    public ProtectedString(int type) {
        SymmetricCrypter crypter = SymmetricCrypter.create("Auto", selectString('a', seed), selectString('r', seed), selectString('i', seed));
        switch (type) {
            case 0:
                // The stored bytes are the output of crypter.decrypt on the chosen string's
                // default-charset bytes. decrypt() recovers the text with crypter.encrypt, so
                // these two calls must stay paired.
                encryptedValue = crypter.decrypt(selectString('A', seed).getBytes());
                break;
            case 1:

                encryptedValue = crypter.decrypt(selectString('B', seed).getBytes());
                break;
            case 2:

                encryptedValue = crypter.decrypt(selectString('C', seed).getBytes());
                break;
            case 3:

                encryptedValue = crypter.decrypt(selectString('D', seed).getBytes());
                break;
            case 4:

                encryptedValue = crypter.decrypt(selectString('E', seed).getBytes());
                break;
            case 5:

                encryptedValue = crypter.decrypt(selectString('F', seed).getBytes());
                break;
            case 6:

                encryptedValue = crypter.decrypt(selectString('G', seed).getBytes());
                break;
            case 7:

                encryptedValue = crypter.decrypt(selectString('H', seed).getBytes());
                break;
            case 8:

                encryptedValue = crypter.decrypt(selectString('I', seed).getBytes());
                break;
            case 9:

                encryptedValue = crypter.decrypt(selectString('J', seed).getBytes());
                break;
            case 10:

                encryptedValue = crypter.decrypt(selectString('K', seed).getBytes());
                break;
            case 11:

                encryptedValue = crypter.decrypt(selectString('L', seed).getBytes());
                break;
            case 12:

                encryptedValue = crypter.decrypt(selectString('M', seed).getBytes());
                break;
            case 13:

                encryptedValue = crypter.decrypt(selectString('N', seed).getBytes());
                break;
            case 14:

                encryptedValue = crypter.decrypt(selectString('O', seed).getBytes());
                break;
            case 101:

                encryptedValue = crypter.decrypt(selectString('X', seed).getBytes());
                break;
            case 102:

                encryptedValue = crypter.decrypt(selectString('Y', seed).getBytes());
                break;
        }
    }

    /**
     * A null clearData leaves the value null instead of failing, which matches decrypt's null
     * result.
     */
    private ProtectedString(byte[] clearData) {
        if (clearData != null) {
            SymmetricCrypter crypter = SymmetricCrypter.create("Auto", selectString('a', seed), selectString('r', seed), selectString('i', seed));
            encryptedValue = crypter.decrypt(clearData);
        }
    }

    public ProtectedString(String clearText) {
        // Both getBytes here and new String in decrypt use the platform default charset, so text
        // round-trips within the same runtime default.
        this((clearText == null) ? null : clearText.getBytes());
    }

    public final String decrypt() {
        if (encryptedValue == null) {
            return null;
        }
        SymmetricCrypter crypter = SymmetricCrypter.create("Auto", selectString('a', seed), selectString('r', seed), selectString('i', seed));
        // Reverses the constructor's transform with the same cipher name, seed-derived key and IV.
        // Building a new crypter on each call keeps no cipher state in a field.
        byte[] clearData = crypter.encrypt(encryptedValue);
        return new String(clearData);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        if (encryptedValue != null) {
            for (int i = 0; i < encryptedValue.length; i++) {
                encryptedValue[i] = 0;
            }
            encryptedValue = null;
        }
    }

    // Built-in strings by id; 'r' derives the internal key from the seed
    private static String selectString(char id, int seed) {
        // Ids that are not listed fall through to the empty string.
        switch (id) {
            // Builds the cipher name that every crypter in this class receives.
            case 'a': {
                String Blowfish =
                        "B"
                                + "low"
                                + "Tisch".replace('T', 'f').replaceFirst("c", "");
                String CBCb = "B";
                String CBC = Blowfish + '/' + "CF" + CBCb + '/' + "No" + "Pudding".replace('u', 'a');
                return CBC;
            }
            // The key string is the MD5 hex of a fixed pattern with the seed embedded, so it is 32
            // lowercase hex characters and changes whenever the seed does.
            case 'r': {
                String passwordRaw = "l" + "256" + "sj" + seed + "lsj" + 2 + "olp" + 3;
                return CommonUtil.md5Hex(passwordRaw.getBytes());
            }
            // The IV string is fixed and does not depend on the seed.
            case 'i': {
                String vectorRaw = "DE" + "18" + "BB4" + "7F" + "" + "101" + "31" + "99";
                return vectorRaw;
            }
            case 'J': {
                String VectorRawBlowfish = "PLACEHOLDER_SECRET_J";
                return VectorRawBlowfish;
            }
            case 'K': {
                return "PLACEHOLDER_SECRET_K";
            }
            case 'O': {
                String key = "PLACEHOLDER_SECRET_O";
                return key;
            }
            case 'N': {
                String AesPaddingZero = "PLACEHOLDER_SECRET_N";
                return AesPaddingZero;
            }
            case 'M': {
                String vectorRawAES = "PLACEHOLDER_SECRET_M";
                return vectorRawAES;
            }
            case 'L': {
                String vectorRawBlow = "PLACEHOLDER_SECRET_L";
                return vectorRawBlow;
            }

            case 'I': {
                return "Blowfish/CBC/NoPadding";
            }
            case 'H': {
                return "Blowfish/ECB/NoPadding";
            }
            case 'G': {
                return "Blowfish/CFB/NoPadding";
            }
            case 'F': {
                return "Blowfish/ECB/PKCS5Padding";
            }
            case 'E': {
                return "Blowfish/CFB/PKCS5Padding";
            }
            case 'D': {
                return "Blowfish/CBC/PKCS5Padding";
            }
            case 'C': {

                String AES = "A" + "ES";
                return AES + "/" + "CB" + "C" + "/" + "No" + "Padding";
            }
            case 'B': {

                String AES = "A" + "ES";
                return AES + "/" + "E" + "CB" + "/" + "No" + "Padding";
            }
            case 'A': {

                String AES = "A" + "ES";
                return AES + "/" + "C" + "BC" + "/" + "P" + "KC" + "S5" + "P" + "add" + "ing";
            }
            case 'Y':
                return "PLACEHOLDER_SECRET_Y";
            case 'X': {
                String AESKey128 = "PLACEHOLDER_SECRET_X";
                return AESKey128;
            }
        }
        return "";
    }
}
