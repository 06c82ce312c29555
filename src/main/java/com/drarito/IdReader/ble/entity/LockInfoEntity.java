/*
 * Parses the lock-info reply by reading a big-endian ByteBuffer from front to back. The statement
 * order in the constructor is itself the byte layout, and the helpers bytes, version and text each
 * advance the shared buffer. Reordering any line would shift every later field.
 */
package com.drarito.IdReader.ble.entity;

import com.drarito.IdReader.ble.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import lombok.Getter;

/**
 * 门锁信息 (LockManager.CMD_GET_LOCK_INFO 的应答). 时间为毫秒, 门锁上为秒.
 * 应答数据: 序列号(8) 硬件/固件/BOOT版本(各3) 授权时间戳(4) 安装时间(4) 服务器地址(30) 端口(2) 服务器类型(1)
 * MAC(6) 管理员密码/管理卡/总控卡/单元卡/IC卡/指纹/密码/身份证数量(各2) 电量 NB信号 工作模式 NB通信模式
 * 唤醒间隔 音量 防拆开关(各1) IMEI(15) ICCID(20) IMSI(15) NB固件版本(16) 保留(4)
 */
@Getter
public class LockInfoEntity {
    /**
     * The sum of the field sizes: 8+9+4+4+30+2+1+6+16+7+15+20+15+16+4 = 157.
     */
    public static final int LENGTH = 157;

    private String sn;
    private String hardVer;
    private String softVer;
    private String bootVer;
    private long accreditTime;
    private long setupDate;
    private String serverAddr;
    private int port;
    private int serverType;
    private String mac;
    private int managerKey;
    private int managerIC;
    private int emergencyIC;
    private int unitIC;
    private int ICCard;
    private int fingner;
    private int key;
    private int IDCard;
    private int power;
    private int nbSignal;
    private int workMode;
    private int nbMode;
    private int wakeupTime;
    private int sysVol;
    private int tamperSwitch;
    private String nbIMEI;
    private String nbICCID;
    private String nbIMSI;
    private String nbVersion;
    private String reserve;

    /**
     * data shorter than LENGTH throws BufferUnderflowException, and any bytes after the first 157
     * are ignored.
     */
    public LockInfoEntity(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        sn = ByteUtils.byteToString(bytes(buffer, 8));
        hardVer = version(buffer);
        softVer = version(buffer);
        bootVer = version(buffer);
        // Masked to unsigned 32-bit seconds before scaling, so values above 2^31 stay positive.
        accreditTime = (buffer.getInt() & 0xFFFFFFFFL) * 1000;
        setupDate = (buffer.getInt() & 0xFFFFFFFFL) * 1000;
        serverAddr = text(buffer, 30);
        port = buffer.getShort() & 0xFFFF;
        serverType = buffer.get() & 0xFF;
        // Inserts a colon after every pair except the last; for example, A1B2C3D4E5F6 becomes
        // A1:B2:C3:D4:E5:F6.
        mac = ByteUtils.byteToString(bytes(buffer, 6)).replaceAll("(..)(?!$)", "$1:");
        managerKey = buffer.getShort() & 0xFFFF;
        managerIC = buffer.getShort() & 0xFFFF;
        emergencyIC = buffer.getShort() & 0xFFFF;
        unitIC = buffer.getShort() & 0xFFFF;
        ICCard = buffer.getShort() & 0xFFFF;
        fingner = buffer.getShort() & 0xFFFF;
        key = buffer.getShort() & 0xFFFF;
        IDCard = buffer.getShort() & 0xFFFF;
        power = buffer.get() & 0xFF;
        nbSignal = buffer.get() & 0xFF;
        workMode = buffer.get() & 0xFF;
        nbMode = buffer.get() & 0xFF;
        wakeupTime = buffer.get() & 0xFF;
        sysVol = buffer.get() & 0xFF;
        tamperSwitch = buffer.get() & 0xFF;
        nbIMEI = text(buffer, 15);
        nbICCID = text(buffer, 20);
        nbIMSI = text(buffer, 15);
        nbVersion = text(buffer, 16);
        reserve = ByteUtils.byteToString(bytes(buffer, 4));
    }

    private static byte[] bytes(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    private static String version(ByteBuffer buffer) {
        // Three unsigned bytes joined by dots; for example, 1, 2, 255 gives 1.2.255.
        return (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF);
    }

    private static String text(ByteBuffer buffer, int length) {
        // trim removes the space and NUL padding of these fixed-width fields.
        return new String(bytes(buffer, length), Charset.forName("US-ASCII")).trim();
    }
}
