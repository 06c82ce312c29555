/*
 * Converts between byte arrays, hex text and big-endian ints, and copies sub-ranges with both ends
 * inclusive.
 */
package com.drarito.IdReader.ble.utils;

/**
 * 字节工具
 */
public class ByteUtils {

    /**
     * 字节数组转大写十六进制字符串, 无分隔符; null 返回 ""
     */
    public static String byteToString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xFF stops sign extension, so byte -1 prints as FF rather than as a
            // negative value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] stringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.replace(" ", "");
        // The length is halved with integer division, so a trailing odd digit is ignored: "ABC"
        // gives the single byte 0xAB.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // A pair that is not hex makes parseInt throw NumberFormatException. Because spaces
            // were removed, "AA 01" gives {0xAA, 0x01}.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * 截取 [from, to] (包含 to)
     */
    public static byte[] getBytes(byte[] src, int from, int to) {
        // Both ends are inclusive, so from 2 to 4 gives 3 bytes. Indexes outside src make
        // arraycopy throw.
        byte[] data = new byte[to - from + 1];
        System.arraycopy(src, from, data, 0, data.length);
        return data;
    }

    /**
     * int 转 4 字节, 高位在前
     */
    public static byte[] intToByteArray(int value) {
        // For example, 258 becomes 00 00 01 02 and -1 becomes FF FF FF FF.
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }
}
