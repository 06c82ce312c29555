/*
 * A read-only server answer about the newest app: versionCode, versionName, updateType, a
 * description and a url, where values missing from the answer stay 0 or null.
 */
package com.welvavik.samrtlockb.bean;

public class GetLatestAPP {
    private int versionCode;
    private String versionName;
    /**
     * 1 强制更新
     */
    private int updateType;
    private String description;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
