/*
 * Models one protocol packet: a 16-byte header with a mark, length, flag/command byte, device ID
 * and token, followed by a payload. parseHeaderBytes and initWithBytes(byte[]) read wire bytes
 * into the fields, and the other init methods fill the fields directly. toHeaderBytes and toBytes
 * serialize the fields back, and buildHeaderBytes writes the same header from arguments. Reading
 * accepts two header layouts selected by byte 1, but writing always emits the 0x55 0xAA layout.
 */
package com.drarito.IdReader;

import android.util.Log;

import java.nio.charset.Charset;

/**
 * @Title: DataPackage.java
 * @Description: 数据包
 *               16字节头
 *               UInt16 HeaderMark:						数据包头标志 0x55AA
 *               UInt32 Lenth:							数据包后续长度
 *               Byte CmdID[3:0],Ver[5:4],IsEncrypt[6],IsZipped[7]	命令ID，版本，Bit[6]为是否加密，Bit[7]是否进行了gzip压缩
 *               byte[4] DeviceID						设备ID
 *               UInt16 Seq								该会话的Seq
 *               byte[3] Reserved						保留字段
 *               长度为Length字节的后续负载数据
 */
public class DataPackage {
    private boolean IsCompressed;//1 bit is iscompressed
    private boolean IsEncrpted;//1 bit is isencrypted
    private int Ver;//2 bits is version
    private int CMDID;//cmdid
    private long DeviceID;//4 bytes device ID
    private long Token;//2 bytes token
    /**
     * Payload size excluding the header. parseHeaderBytes takes it from the header, while setBytes
     * and the init methods take it from the payload.
     */
    private long Length;//4 bytes length
    private byte[] bytes;

    public int getVer() {
        return Ver;
    }

    public void setVer(int ver) {
        Ver = ver;
    }

    public boolean isCompressed() {
        return IsCompressed;
    }

    public void setCompressed(boolean compressed) {
        IsCompressed = compressed;
    }

    public long getToken() {
        return Token;
    }

    public void setToken(long token) {
        Token = token;
    }

    public int getStep() {
        return Step;
    }

    public void setStep(int step) {
        Step = step;
    }

    public boolean isIsEncrpted() {
        return IsEncrpted;
    }

    public void setIsEncrpted(boolean isEncrpted) {
        IsEncrpted = isEncrpted;
    }

    public Object getMsg() {
        return Msg;
    }

    public void setMsg(Object msg) {
        Msg = msg;
    }

    public long getLength() {
        return Length;
    }

    public void setLength(long length) {
        Length = length;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        this.Length = bytes.length;
    }

    public int getCMDID() {
        return CMDID;
    }

    public void setCMDID(int CMDID) {
        this.CMDID = CMDID;
    }

    public int getHeaderFlag() {
        return HeaderFlag;
    }

    public void setHeaderFlag(int headerFlag) {
        this.HeaderFlag = headerFlag;
    }

    public long getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(long deviceID) {
        this.DeviceID = deviceID;
    }

    public String getSourceIP() {
        return SourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.SourceIP = sourceIP;
    }

    /**
     * Decodes the payload as UTF-8 on the first call and caches the result. Returns null while the
     * payload is null or empty.
     */
    public String getDataString() {
        if ((this.DataString == null)) {
            if ((this.bytes != null) && (this.bytes.length > 0)) {
                try {
                    this.DataString = new String(this.bytes, "utf-8");
                } catch (Exception ex) {
                    Log.e("VP", ex.getLocalizedMessage());
                }
            }
        }
        return this.DataString;
    }

    public void setDataString(String dataString) {
        this.DataString = dataString;
    }

    /**
     * parseHeaderBytes sets this to CMDID minus 3 only in the 0xAA layout, so it can go negative.
     * The init methods clamp it to 0.
     */
    private int Step;
    private Object Msg;//handle msg
    /**
     * Returns the low four bits of byte 6 for a 0x55 0xAA header and 0 for any other header.
     * Example: byte 6 = 0xC5 gives 5.
     */
    public static int getCMDID(byte[] headerBytes) {
        if (headerBytes[0] == (byte) 0x55
                && headerBytes[1] == (byte) 0xAA && headerBytes.length > 6) {
            return ((headerBytes[6] & 0xFF) & 0x0F);
        }
        return 0;
    }

    private int HeaderFlag;
    private String SourceIP;
    private String DataString;

    /**
     * Writes a 0x55 0xAA header: big-endian Length in bytes 2–5, flags in byte 6, DeviceID in
     * bytes 7–10, Token in bytes 11–12, and zeros in bytes 13–15. Only the low 32 bits of Length
     * and DeviceID, and the low 16 bits of Token, survive.
     */
    public byte[] toHeaderBytes() {
        byte b = 0x00;
        byte[] bs = new byte[16];
        bs[0] = (byte) 0x55;
        bs[1] = (byte) 0xAA;
        bs[2] = (byte) ((Length >> 24) & 0xFF);
        bs[3] = (byte) ((Length >> 16) & 0xFF);
        bs[4] = (byte) ((Length >> 8) & 0xFF);
        bs[5] = (byte) (Length & 0xFF);
        // The four fields occupy disjoint bits, so adding them equals OR-ing them. Example:
        // uncompressed, encrypted, Ver 1 and CMDID 5 give 0x40 + 0x10 + 0x05 = 0x55.
        b += (byte) (((IsCompressed ? 1 : 0) << 7) & 0xFF);
        b += (byte) (((IsEncrpted ? 1 : 0) << 6) & 0xFF);
        b += (byte) (((Ver & 0x03) << 4) & 0xFF);
        b += (byte) (CMDID & 0x0F);
        bs[6] = b;
        bs[7] = (byte) ((DeviceID >> 24) & 0xFF);
        bs[8] = (byte) ((DeviceID >> 16) & 0xFF);
        bs[9] = (byte) ((DeviceID >> 8) & 0xFF);
        bs[10] = (byte) ((DeviceID) & 0xFF);
        bs[11] = (byte) ((Token >> 8) & 0xFF);
        bs[12] = (byte) ((Token) & 0xFF);
        bs[13] = 0x00;
        bs[14] = 0x00;
        bs[15] = 0x00;
        return bs;
    }

    /**
     * Byte 1 = 0xAA selects the layout that toHeaderBytes writes. Any other value selects a layout
     * with a 3-byte length in bytes 2–4, flags in byte 5, a 16-bit CMDID in bytes 6–7, DeviceID in
     * bytes 8–11 and Token in bytes 12–13, and leaves Step unchanged. Example for the first
     * layout: byte 6 = 0x55 yields encrypted, Ver 1, CMDID 5, Step 2.
     */
    public void parseHeaderBytes(byte[] headerBytes) {
        if (headerBytes[1] == (byte) 0xAA) {
            HeaderFlag = (((headerBytes[0]) << 8) & 0xFFFF) + (headerBytes[1] & 0xFF);
            // The 0xFFFFFFFFL mask widens the value to long, so a byte 2 of 0x80 or more still
            // gives a positive length here.
            Length = ((headerBytes[2] << 24) & 0xFFFFFFFFL) + ((headerBytes[3] << 16) & 0xFFFFFF) + ((headerBytes[4] << 8) & 0xFFFF) + (headerBytes[5] & 0xFF);
            int v6 = headerBytes[6] & 0xFF;
            IsCompressed = (v6 & 0x80) > 0;
            IsEncrpted = (v6 & 0x40) > 0;
            Ver = (v6 & 0x30) >>> 4;
            CMDID = v6 & 0x0F;
            Step = CMDID - 3;
            DeviceID = ((headerBytes[7] << 24) & 0xFFFFFFFFL) + ((headerBytes[8] << 16) & 0xFFFFFF) + ((headerBytes[9] << 8) & 0xFFFF) + (headerBytes[10] & 0xFF);
            Token = (((headerBytes[11] << 8) & 0xFFFF) + (headerBytes[12] & 0xFF));
        } else {
            HeaderFlag = (((headerBytes[0]) << 8) & 0xFFFF) + (headerBytes[1] & 0xFF);
            Length = ((headerBytes[2] << 16) & 0xFFFFFF) + ((headerBytes[3] << 8) & 0xFFFF) + (headerBytes[4] & 0xFF);
            int v5 = headerBytes[5] & 0xFF;
            IsCompressed = (v5 & 0x80) > 0;
            IsEncrpted = (v5 & 0x40) > 0;
            Ver = (v5 & 0x30) >>> 4;
            CMDID = (((headerBytes[6] << 8) & 0xFFFF) + (headerBytes[7] & 0xFF));
            DeviceID = ((headerBytes[8] << 24) & 0xFFFFFFFFL) + ((headerBytes[9] << 16) & 0xFFFFFF) + ((headerBytes[10] << 8) & 0xFFFF) + (headerBytes[11] & 0xFF);
            Token = (((headerBytes[12] << 8) & 0xFFFF) + ((headerBytes[13] & 0xFF)));
        }
    }

    /**
     * Builds the same 16-byte header as toHeaderBytes, from arguments rather than fields.
     */
    public static byte[] buildHeaderBytes(boolean isCompressed, boolean isEncrpted, int ver, long deviceID, long token, int cmdID, int length) {
        byte b = 0x00;
        byte[] bs = new byte[16];
        bs[0] = (byte) 0x55;
        bs[1] = (byte) 0xAA;
        bs[2] = (byte) ((length >> 24) & 0xFF);
        bs[3] = (byte) ((length >> 16) & 0xFF);
        bs[4] = (byte) ((length >> 8) & 0xFF);
        bs[5] = (byte) (length & 0xFF);
        b += (byte) (((isCompressed ? 1 : 0) << 7) & 0xFF);
        b += (byte) (((isEncrpted ? 1 : 0) << 6) & 0xFF);
        b += (byte) (((ver & 0x03) << 4) & 0xFF);
        b += (byte) (cmdID & 0x0F);
        bs[6] = b;
        bs[7] = (byte) ((deviceID >> 24) & 0xFF);
        bs[8] = (byte) ((deviceID >> 16) & 0xFF);
        bs[9] = (byte) ((deviceID >> 8) & 0xFF);
        bs[10] = (byte) ((deviceID) & 0xFF);
        bs[11] = (byte) ((token >> 8) & 0xFF);
        bs[12] = (byte) ((token) & 0xFF);
        bs[13] = 0x00;
        bs[14] = 0x00;
        bs[15] = 0x00;
        return bs;
    }

    /**
     * Length becomes the UTF-8 byte count of msg, not msg.length(), and a null msg throws.
     */
    public void initWithString(boolean isCompressed, boolean isEncrpted, int ver, long deviceID, long token, int cmdID, String msg) {
        HeaderFlag = 0x55AA;
        IsCompressed = isCompressed;
        IsEncrpted = isEncrpted;
        Ver = ver;
        DeviceID = deviceID;
        Token = token;
        CMDID = cmdID;
        byte[] bs = msg.getBytes(Charset.forName("utf-8"));
        Length = bs.length;
        this.bytes = bs;
        Step = CMDID - 3;
        if (Step < 0) {
            Step = 0;
        }
    }

    /**
     * Stores data itself rather than a copy, so later changes to the array show up in toBytes.
     */
    public void initWithBytes(boolean isCompressed, boolean isEncrpted, int ver, long deviceID, long token, int cmdID, byte[] data) {
        HeaderFlag = 0x55AA;
        IsCompressed = isCompressed;
        IsEncrpted = isEncrpted;
        CMDID = cmdID;
        Ver = ver;
        DeviceID = deviceID;
        Token = token;
        Length = data.length;
        this.bytes = data;
        Step = CMDID - 3;
        if (Step < 0) {
            Step = 0;
        }
    }

    /**
     * Acts only when the array has at least 16 bytes and starts 0x55 0xAA or 0x55 0xBB, and
     * otherwise leaves the object unchanged. Everything after byte 16 becomes the payload, while
     * Length comes from the header, so the two differ when the array is longer or shorter than the
     * header states.
     */
    public void initWithBytes(byte[] bs) {
        if (bs.length >= 16 && bs[0] == (byte) 0x55 && (bs[1] == (byte) 0xAA || bs[1] == (byte) 0xBB)) {
            parseHeaderBytes(bs);
            byte[] data = new byte[bs.length - 16];
            for (int i = 0; i < bs.length - 16; i++) {
                data[i] = bs[i + 16];
            }
            this.bytes = data;
        }
    }

    /**
     * Requires a non-null payload. The header's length field is Length, not bytes.length.
     */
    public byte[] toBytes() {
        byte[] data = new byte[16 + bytes.length];
        byte[] header = toHeaderBytes();
        for (int i = 0; i < 16; i++) {
            data[i] = header[i];
        }
        for (int i = 0; i < bytes.length; i++) {
            data[i + 16] = bytes[i];
        }
        return data;
    }
}
