/*
 * A mutable bean whose accessors Lombok generates. It serves as a LockAuthInfo by mapping the
 * interface's begin and end times onto useStartTime and useEndTime.
 */
package com.drarito.IdReader.ble.protocol;

import com.drarito.IdReader.ble.batch.LockAuthInfo;

import lombok.Getter;
import lombok.Setter;

/**
 * 一个用户写入门锁的授权 (时间为毫秒; 开锁码为 "序号,用户,码" 的逗号列表)
 */
@Getter
@Setter
public class UserAccreditItem implements LockAuthInfo {
    private int userId;
    /** 10 启用 */
    private int isPinCode;
    private int isFingerprintCode;
    private int isIcCode;
    private String pinCode;
    private String fingerprintCode;
    private String icCode;
    private String idCode;
    /** 20 停用 */
    private int status;
    private long useStartTime;
    private long useEndTime;
    private long authenticationTime;
    private long nextVerifyTime;
    private int frequency;
    /** 10 天, 20 周, 30 月 */
    private int frequencyMode;
    private int userType;
    private int alertID;

    /**
     * This explicit override sits beside Lombok's getUseStartTime, so both methods return the same
     * field.
     */
    @Override
    public long getBeginTime() {
        return useStartTime;
    }

    @Override
    public long getEndTime() {
        return useEndTime;
    }
}
