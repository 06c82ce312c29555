/*
 * Holds the logged-in user's session: the access token, its expiry, and the user's identity
 * fields. Every field has both a getter and a setter, so the object can be built up one field at a
 * time.
 */
package com.welvavik.samrtlockb.bean;

/**
 * The logged-in user. id is the user's number on the lock (unlock), merchantId is text.
 */
public class User {
    private int id;
    private String accessToken;
    private String merchantId;
    private String mobile;
    /**
     * expiresIn is text, not a number, so a caller that needs to compare or add to it must parse
     * it first.
     */
    private String expiresIn;
    private String realName;
    private String identityCard;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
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
}
