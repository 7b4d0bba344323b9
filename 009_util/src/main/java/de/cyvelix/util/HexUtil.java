package de.cyvelix.util;

import java.util.HexFormat;

/**
 * Hex text to bytes, for the cipher keys and initialisation vectors that are passed as hex strings.
 */
public final class HexUtil {

    /**
     * Two hex digits per byte, either case: "0aFF" gives {0x0a, 0xff}.
     */
    public static byte[] toBytes(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
