package com.welvavik.samrtlockb.bean;

/**
 * The lock as installed for the merchant.
 */
public class InitInstall {
    private String serialNo;
    private long installTime;
}
