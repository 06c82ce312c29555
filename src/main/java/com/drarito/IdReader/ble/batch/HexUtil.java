/*
 * Converts bytes to text as two hex digits each and parses hex strings back into bytes. Output can
 * be upper or lower case, and decoding accepts both.
 */
package com.drarito.IdReader.ble.batch;

/**
 * 十六进制编码
 */
public class HexUtil {
    private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

    /**
     * Passes false, so the output is uppercase; encodeHexStr(byte[]) gives lowercase instead.
     */
    public static String byteArrToHexStr(byte[] data) {
        return encodeHexStr(data, false);
    }

    /**
     * @throws IllegalArgumentException 长度为奇数或含非十六进制字符
     */
    public static byte[] hexStrToByteArr(String hex) {
        return decodeHex(hex.toCharArray());
    }

    public static String encodeHexStr(byte[] data) {
        return encodeHexStr(data, true);
    }

    public static String encodeHexStr(byte[] data, boolean toLowerCase) {
        char[] digits = toLowerCase ? DIGITS_LOWER : DIGITS_UPPER;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops the sign extension, so 0xAB gives A and then B.
            out[2 * i] = digits[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = digits[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static byte[] decodeHex(char[] data) {
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts either case and returns -1 for any non-hex character; for
            // example, "0aFF" decodes to 0x0A, 0xFF.
            int high = Character.digit(data[2 * i], 16);
            int low = Character.digit(data[2 * i + 1], 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Illegal hexadecimal character at index " + 2 * i);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
