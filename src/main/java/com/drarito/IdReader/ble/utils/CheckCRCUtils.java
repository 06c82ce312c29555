package com.drarito.IdReader.ble.utils;

/**
 * 帧校验: CRC-8 (多项式 0x07, 初值 0x00), 覆盖长度字节和数据
 */
public class CheckCRCUtils {

    public static byte calcCrc(byte[] buf, int offset, int len) {
        int crc = 0;
        for (int i = offset; i < offset + len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    /**
     * 校验 buf[offset, offset + len) 的 CRC 是否等于 buf[offset + len]
     */
    public static boolean checkCrc(byte[] buf, int offset, int len) {
        return buf.length > offset + len && calcCrc(buf, offset, len) == buf[offset + len];
    }
}
