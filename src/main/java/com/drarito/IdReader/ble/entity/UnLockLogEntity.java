package com.drarito.IdReader.ble.entity;

import java.nio.ByteBuffer;

import lombok.Getter;

/**
 * 一条开锁日志: 日志序号(4) 用户序号(4) 开锁方式(1, 1密码 2IC卡 3身份证 4指纹 5App) 开锁方式序号(1)
 * 时间(4, 秒) 错误码(1, 0为已开锁)
 */
@Getter
public class UnLockLogEntity {
    public static final int LENGTH = 15;

    private String sn;
    private int logIndex;
    private int userSerial;
    private int unlockType;
    private int unlockModeSerial;
    /** 毫秒 */
    private long time;
    private int errorCode;

    public UnLockLogEntity(String sn, ByteBuffer buffer) {
        this.sn = sn;
        logIndex = buffer.getInt();
        userSerial = buffer.getInt();
        unlockType = buffer.get() & 0xFF;
        unlockModeSerial = buffer.get() & 0xFF;
        time = (buffer.getInt() & 0xFFFFFFFFL) * 1000;
        errorCode = buffer.get() & 0xFF;
    }
}
