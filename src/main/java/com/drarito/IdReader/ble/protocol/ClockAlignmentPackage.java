/*
 * Builds the clock-alignment frame: time() keeps the low 32 bits of the given value, and getData()
 * emits the command byte followed by those four bytes.
 */
package com.drarito.IdReader.ble.protocol;

/**
 * 时钟校准功能码(0x10 (16))
 * 单个功能码 16 +_时间戳(4)
 */
public class ClockAlignmentPackage extends Package {
    private byte[] time;

    public ClockAlignmentPackage() {
        CMD_CODE = 0X10;
    }

    public ClockAlignmentPackage time(long time) {
        // Big-endian, most significant byte first; for example 0x12345678 becomes 12 34 56 78.
        this.time = new byte[]{
                (byte) ((time >> 24) & 0xFF),
                (byte) ((time >> 16) & 0xFF),
                (byte) ((time >> 8) & 0xFF),
                (byte) (time & 0xFF)
        };
        return this;
    }

    @Override
    public byte[] getData() {
        return new byte[]{CMD_CODE,time[0],time[1],time[2],time[3]};
    }


}
