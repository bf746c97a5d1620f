/*
 * Turns hex text into bytes with the JDK's HexFormat.
 */
package com.hp.message.utils;

import java.util.HexFormat;

public class CharConvertUtil {

    /**
     * "0A1b" -> {0x0A, 0x1B}
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Upper and lower case are both accepted; an odd length or a non-hex character throws
        // IllegalArgumentException.
        return HexFormat.of().parseHex(hexString);
    }
}
