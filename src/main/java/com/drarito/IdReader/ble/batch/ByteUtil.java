/*
 * Converts ints and longs to and from big-endian byte arrays, moving 8 bits per byte.
 */
package com.drarito.IdReader.ble.batch;

/**
 * 整数与字节数组互转, 高位在前
 */
public class ByteUtil {

    public static byte[] getBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] getBytes(long value) {
        byte[] bytes = new byte[8];
        // Fills the array from the last byte backwards; for example, 1L gives seven zero bytes
        // followed by 0x01.
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    public static long getLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Reads only the first 8 bytes, so the array must hold at least 8.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * 从 offset 读 4 字节
     */
    public static int getInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    /**
     * 1 ~ 4 字节的无符号值
     */
    public static int getInt(byte[] bytes) {
        int value = 0;
        // Stops after 4 bytes; for example, {0x01, 0x00} gives 256, and an empty array gives 0.
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
