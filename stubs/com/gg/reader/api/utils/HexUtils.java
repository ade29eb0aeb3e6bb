package com.gg.reader.api.utils;

/**
 * Stand-in for the reader API's hex helper: only the member the project calls.
 */
public class HexUtils {
    /** The value of one hex digit, 0 to 15. */
    public static byte charToByte(char c) {
        return (byte) Character.digit(c, 16);
    }
}
