/*
 * A read-only answer naming the newest firmware's softVersion and carrying its file text.
 */
package com.welvavik.samrtlockb.bean;

public class GetLatestFirmware {
    private String softVersion;
    /**
     * The firmware image, Base64.
     */
    private String file;

    public String getSoftVersion() {
        return softVersion;
    }

    public String getFile() {
        return file;
    }
}
