/*
 * Response holder whose banner field carries a SmartLock, not a Banner.
 */
package com.welvavik.samrtlockb.bean;

public class Smartlock_BannerResult {

    private SmartLock banner;

    public SmartLock getBanner() {
        return banner;
    }

    public void setBanner(SmartLock banner) {
        this.banner = banner;
    }
}
