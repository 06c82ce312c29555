/*
 * Response holder pairing a Banner, stored under the smartLocks key, with an untyped
 * lastNoticeReleaseTime.
 */
package com.welvavik.samrtlockb.bean;

public class BannerResult {


    /**
     * smartLocks : {}
     * lastNoticeReleaseTime : null
     */

    private Banner smartLocks;
    /**
     * Typed as Object, so callers must check and cast before use; it may be null.
     */
    private Object lastNoticeReleaseTime;

    public Banner getSmartLocks() {
        return smartLocks;
    }

    public void setSmartLocks(Banner smartLocks) {
        this.smartLocks = smartLocks;
    }

    public Object getLastNoticeReleaseTime() {
        return lastNoticeReleaseTime;
    }

    public void setLastNoticeReleaseTime(Object lastNoticeReleaseTime) {
        this.lastNoticeReleaseTime = lastNoticeReleaseTime;
    }
}
