/*
 * Holds one unlock record for a lock. Only some fields have getters, so id, serialNo, unlockNo,
 * uploadTime, photoUrl and verifyStatus are stored but are not read through this class.
 */
package com.welvavik.samrtlockb.bean;

import java.io.Serializable;

/**
 * One unlock record of a lock, the single-person form of SmartlockRecordMultiValid.
 */
public class SmartlockRecord implements Serializable, MultiItemEntity {
    private int id;
    private String serialNo;
    private int userId;
    private int unlockMode;
    private String unlockNo;
    private long unlockTime;
    private long uploadTime;
    private int lockStatus;
    private String realName;
    private String mobile;
    private String identityCard;
    private String photoUrl;
    private int verifyStatus;

    public int getUserId() {
        return userId;
    }

    public int getUnlockMode() {
        return unlockMode;
    }

    public long getUnlockTime() {
        return unlockTime;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    @Override
    public int getItemType() {
        // Every record reports item type 0, so all records share one row layout in a multi-item
        // list.
        return 0;
    }
}
