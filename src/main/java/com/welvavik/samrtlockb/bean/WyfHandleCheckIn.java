package com.welvavik.samrtlockb.bean;

/**
 * The answer to a check-in: the guest's authorisation to write to the room's lock.
 */
public class WyfHandleCheckIn {
    private LockAuthorInfoBean.DataBean lockAuthorInfo;

    public LockAuthorInfoBean.DataBean getLockAuthorInfo() {
        return lockAuthorInfo;
    }
}
