/*
 * Describes one member of a lock and the codes the lock holds for him. It is Serializable, so the
 * whole object, every field included, can be written out with Java serialization. Only mobile and
 * the four code strings have setters, so they are the only values code can change after the object
 * is filled. Times are longs here, while LockAuthorInfoBean.DataBean keeps them as text, so any
 * conversion between the two happens outside this class.
 */
package com.welvavik.samrtlockb.bean;

import java.io.Serializable;

/**
 * A member (user) of one lock with the codes the lock holds for him. Each code is the
 * LockAuthorCodeManager text "order,userId,CODE," (empty when none).
 */
public class Member implements Serializable {
    private int memberId;
    private String realName;
    private String identityCard;
    private String mobile;
    private String pinCode;
    private String icCode;
    private String fingerprintCode;
    private String idCode;
    /**
     * 10 启用, 20 禁用
     */
    private int isPinCode;
    /**
     * The IC and fingerprint flags are stored as ints like isPinCode; nothing here limits the
     * values they can take.
     */
    private int isIcCode;
    private int isFingerprintCode;
    private int status;
    /**
     * Times are plain longs, and their unit and epoch are whatever the code that fills them uses;
     * nothing here checks them.
     */
    private long useStartTime;
    private long useEndTime;
    private long authenticationTime;
    private long nextVerifyTime;
    private int frequency;
    private int frequencyMode;
    private int userType;
    private int alertid;

    public int getMemberId() {
        return memberId;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPinCode() {
        return pinCode;
    }

    /**
     * The code setters store the whole text given, in the form from the class comment, without
     * parsing or validation, so a null or malformed value is kept as it is.
     */
    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getIcCode() {
        return icCode;
    }

    public void setIcCode(String icCode) {
        this.icCode = icCode;
    }

    public String getFingerprintCode() {
        return fingerprintCode;
    }

    public void setFingerprintCode(String fingerprintCode) {
        this.fingerprintCode = fingerprintCode;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public int getIsPinCode() {
        return isPinCode;
    }

    public int getIsIcCode() {
        return isIcCode;
    }

    public int getIsFingerprintCode() {
        return isFingerprintCode;
    }

    public int getStatus() {
        return status;
    }

    public long getUseStartTime() {
        return useStartTime;
    }

    public long getUseEndTime() {
        return useEndTime;
    }

    public long getAuthenticationTime() {
        return authenticationTime;
    }

    public long getNextVerifyTime() {
        return nextVerifyTime;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getFrequencyMode() {
        return frequencyMode;
    }

    public int getUserType() {
        return userType;
    }

    public int getAlertid() {
        return alertid;
    }
}
