/*
 * Data holder for one unlock record that can carry two sets of person and unlock details. Each of
 * userId, unlockMode, unlockNo, unlockTime, unlockRecordId, mobile, realName, identityCard,
 * photoUrl and verifyStatus has a twin ending in 2. The class implements Serializable, and
 * getItemType gives a fixed item type. Nothing in it links the two sets, so each field is read and
 * written only through its own getter and setter.
 */
package com.welvavik.samrtlockb.bean;

import java.io.Serializable;

/**
 * All numeric fields are primitives, so an unset value reads as 0 and cannot be told apart from a
 * real 0.
 */
public class SmartlockRecordMultiValid implements Serializable, MultiItemEntity {

    /**
     * id, type, smartlockId and serialNo have no counterpart ending in 2, so both detail sets
     * share one value for each.
     */
    private int id;
    private int type;
    private int smartlockId;
    private String serialNo;
    private int userId;
    private int unlockMode;
    private String unlockNo;
    /**
     * Times are held as long values here, while UnlockLog keeps unlockTime as a String, so moving
     * a time between the two needs an explicit conversion.
     */
    private long unlockTime;
    /**
     * uploadTime has no twin, so only one upload time is kept even when both detail sets are
     * filled.
     */
    private long uploadTime;
    private int unlockRecordId;
    /**
     * Start of the second detail set; each field here mirrors the same-named field without the 2
     * suffix and is set independently of it.
     */
    private int userId2;
    private int unlockMode2;
    private String unlockNo2;
    private long unlockTime2;
    private int unlockRecordId2;
    /**
     * lockStatus and memo are single values shared by both detail sets.
     */
    private int lockStatus;
    private String memo;
    private String mobile;
    private String realName;
    private String identityCard;
    private String mobile2;
    private String realName2;
    private String identityCard2;
    /**
     * photoUrl and photoUrl2 are plain Strings; nothing here checks that they hold a URL.
     */
    private String photoUrl;
    private String photoUrl2;
    /**
     * verifyStatus and verifyStatus2 are set independently, so one set can carry a different value
     * from the other.
     */
    private int verifyStatus;
    private int verifyStatus2;

    public int getVerifyStatus2() {
        return verifyStatus2;
    }

    public void setVerifyStatus2(int verifyStatus2) {
        this.verifyStatus2 = verifyStatus2;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl2() {
        return photoUrl2;
    }

    public void setPhotoUrl2(String photoUrl2) {
        this.photoUrl2 = photoUrl2;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSmartlockId() {
        return smartlockId;
    }

    public void setSmartlockId(int smartlockId) {
        this.smartlockId = smartlockId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUnlockMode() {
        return unlockMode;
    }

    public void setUnlockMode(int unlockMode) {
        this.unlockMode = unlockMode;
    }

    public String getUnlockNo() {
        return unlockNo;
    }

    public void setUnlockNo(String unlockNo) {
        this.unlockNo = unlockNo;
    }

    public long getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(long unlockTime) {
        this.unlockTime = unlockTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getUnlockRecordId() {
        return unlockRecordId;
    }

    public void setUnlockRecordId(int unlockRecordId) {
        this.unlockRecordId = unlockRecordId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getUserId2() {
        return userId2;
    }

    public void setUserId2(int userId2) {
        this.userId2 = userId2;
    }

    public int getUnlockMode2() {
        return unlockMode2;
    }

    public void setUnlockMode2(int unlockMode2) {
        this.unlockMode2 = unlockMode2;
    }

    public String getUnlockNo2() {
        return unlockNo2;
    }

    public void setUnlockNo2(String unlockNo2) {
        this.unlockNo2 = unlockNo2;
    }

    public long getUnlockTime2() {
        return unlockTime2;
    }

    public void setUnlockTime2(long unlockTime2) {
        this.unlockTime2 = unlockTime2;
    }

    public int getUnlockRecordId2() {
        return unlockRecordId2;
    }

    public void setUnlockRecordId2(int unlockRecordId2) {
        this.unlockRecordId2 = unlockRecordId2;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getRealName2() {
        return realName2;
    }

    public void setRealName2(String realName2) {
        this.realName2 = realName2;
    }

    public String getIdentityCard2() {
        return identityCard2;
    }

    public void setIdentityCard2(String identityCard2) {
        this.identityCard2 = identityCard2;
    }

    /**
     * Always returns 0, so every instance reports the same item type no matter which detail sets
     * are filled.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
