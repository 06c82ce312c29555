/*
 * Read-only holder for one notice; id is stored but has no getter.
 */
package com.welvavik.samrtlockb.bean;

/**
 * A notice to the merchants.
 */
public class Notice {
    private int id;
    private String title;
    private String content;
    private long releaseTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getReleaseTime() {
        return releaseTime;
    }
}
