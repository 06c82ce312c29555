/*
 * Write-only holder for one unlock log: it has setters but no getters. The values put in here are
 * read back only by whatever serialises the fields by name.
 */
package com.welvavik.samrtlockb.bean;

/**
 * One unlock log read from the lock, uploaded to the lock platform (JSON names = field names).
 */
public class UnlockRecord {
    private int unlocklogid;
    private int userserial;
    private int unlockmode;
    private int unlockmodeorder;
    /**
     * time is a long, unlike the text unlockTime in UploadSmartlock; its unit is whatever the
     * caller sets.
     */
    private long time;
    private int lockstate;
    /**
     * This is the only reference field, so it stays null until setLockserialno is called, while
     * every int field defaults to 0.
     */
    private String lockserialno;
    private int usertype;
    private int errorcode;

    public void setUnlocklogid(int unlocklogid) {
        this.unlocklogid = unlocklogid;
    }

    public void setUserserial(int userserial) {
        this.userserial = userserial;
    }

    public void setUnlockmode(int unlockmode) {
        this.unlockmode = unlockmode;
    }

    public void setUnlockmodeorder(int unlockmodeorder) {
        this.unlockmodeorder = unlockmodeorder;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLockstate(int lockstate) {
        this.lockstate = lockstate;
    }

    public void setLockserialno(String lockserialno) {
        this.lockserialno = lockserialno;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }
}
