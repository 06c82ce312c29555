/*
 * A read-only view of one user's authorization: alert id, integer flags for PIN, IC and
 * fingerprint codes, a validity window and code strings.
 */
package com.drarito.IdReader.ble.batch;

/**
 * 一个用户的授权记录 (时间为毫秒; 开锁码为 "序号,用户,码" 的逗号列表)
 */
public interface LockAuthInfo {
    int getAlertID();

    int getIsPinCode();

    int getIsIcCode();

    int getIsFingerprintCode();

    int getUserId();

    /** 20 为停用 */
    int getStatus();

    int getUserType();

    long getBeginTime();

    long getEndTime();

    long getNextVerifyTime();

    String getPinCode();

    String getIcCode();

    String getFingerprintCode();

    String getIdCode();
}
