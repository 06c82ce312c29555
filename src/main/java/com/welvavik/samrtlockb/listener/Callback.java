package com.welvavik.samrtlockb.listener;

import com.drarito.IdReader.ble.entity.LockInfoEntity;

/**
 * ClassName: Callback
 * Description: lock operation results
 */
public interface Callback {
    /**
     * 连接结果
     *
     * @param status 状态
     * @param msg    信息
     */
    void connectResult(int status, String msg);

    /**
     * 上锁结果
     *
     * @param status 状态
     * @param msg    信息
     */
    void lockResult(int status, String msg);

    /**
     * 解锁结果
     *
     * @param status 状态
     * @param msg    信息
     */
    void unlockResult(int status, String msg);


    /**
     * 获取锁信息
     *
     * @param status 状态
     * @param msg    信息
     */
    void getLockInfoResult(int status, LockInfoEntity lockInfo, String msg);

    /**
     * 验证用户权限（开门）
     *
     * @param status 状态
     * @param msg    信息
     */
    void verify_authorizationResult(int status, String msg);

    /**
     * 读取身份证信息
     *
     * @param status 状态
     * @param msg    信息
     */
    void readIdcardResult(int status, String msg);


    void addAuthIDCardResult(int status, String msg);

    void addAuthFingerprintResult(int status, String msg);

    void addAuthPasswordResult(int status, String msg);

    void addAuthICCardResult(int status, String msg);
    void removeAuthInfoResult(int status,String msg);
}
