/*
 * Carries one lock's state and settings and is Serializable. It implements MultiItemEntity so that
 * a multi-layout list can pick a row layout for it. Because getItemType returns status, setStatus
 * also changes the item type the list adapter sees.
 */
package com.welvavik.samrtlockb.bean;

import java.io.Serializable;

/**
 * A lock of the merchant, as the backend returns it (JSON names = field names).
 */
public class SmartLock implements Serializable, MultiItemEntity {
    private int lockId;
    private String serialNo;
    private String mac;
    /**
     * 10 空闲, 20 使用中, 30 异常, 90 停用
     */
    private int status;
    /**
     * remainTimes, authUsers and preDetectionTime are boxed, so each can be null when the value is
     * absent; unboxing a null one throws NullPointerException, so callers must check it first.
     */
    private Integer remainTimes;
    private Integer authUsers;
    private Long preDetectionTime;
    private int vol;
    private String district;
    private String doorNo;
    private int frequency;
    /**
     * 0 不限, 10 天, 20 周, 30 月
     */
    private int frequencyMode;
    private int userTimes;
    private String serverAddress;
    private int port;
    private String version;
    /**
     * The misspelt name must stay as it is: field names are the JSON names, so renaming the field
     * would stop its value being read.
     */
    private String firewareVersion;
    private String bootVersion;
    private String pinCode;
    private String icCode;
    private String fingerprintCode;

    public int getLockId() {
        return lockId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getMac() {
        return mac;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changing the status also changes the item type, so a list that shows this lock needs a
     * refresh before the row can get the layout for the new status.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getRemainTimes() {
        return remainTimes;
    }

    public Integer getAuthUsers() {
        return authUsers;
    }

    public Long getPreDetectionTime() {
        return preDetectionTime;
    }

    public int getVol() {
        return vol;
    }

    public String getDistrict() {
        return district;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getFrequencyMode() {
        return frequencyMode;
    }

    public int getUserTimes() {
        return userTimes;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getPort() {
        return port;
    }

    public String getVersion() {
        return version;
    }

    public String getFirewareVersion() {
        return firewareVersion;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getIcCode() {
        return icCode;
    }

    public String getFingerprintCode() {
        return fingerprintCode;
    }

    public void setFingerprintCode(String fingerprintCode) {
        this.fingerprintCode = fingerprintCode;
    }

    /**
     * The list adapter registers one layout per status, so the status is the item type.
     */
    @Override
    public int getItemType() {
        return status;
    }
}
