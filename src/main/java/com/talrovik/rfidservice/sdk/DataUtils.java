/*
 * Only the two hex methods accept null: byteToHexStr gives "" and hexStrToByte gives null. The
 * charset methods need a non-null argument. Output from byteToHexStr turns back into the same
 * bytes through hexStrToByte.
 */
package com.talrovik.rfidservice.sdk;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between tag data and text: hex text (two digits a byte, lower case) and text in
 * ASCII, GBK or UTF-8.
 */
public class DataUtils {
    private static final Charset GBK = Charset.forName("GBK");

    public static String byteToHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte splits into its high and low nibble, and the 0x0F mask removes sign
            // extension, so byte -1 (0xFF) becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }

    public static byte[] hexStrToByte(String hex) {
        if (hex == null) {
            return null;
        }
        // The length is halved by integer division, so a trailing odd digit is dropped: "abc"
        // gives the single byte 0xab.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // parseInt with radix 16 accepts either case and throws NumberFormatException on a
            // non-hex pair; "ff" gives 255, which the cast turns into -1.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static byte[] asciiStrToByte(String str) {
        return str.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] gbkStrToByte(String str) {
        return str.getBytes(GBK);
    }

    public static byte[] utfStrToByte(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static String byteToASCIIStr(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII);
    }

    public static String byteToGBKStr(byte[] data) {
        return new String(data, GBK);
    }

    public static String byteToUTFStr(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
