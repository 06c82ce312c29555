/*
 * Data holder for a photo linked by unlockRecordId and serialNo, with a photoUrl, a platformUrl, a
 * queryTime and a recorderId.
 */
package com.welvavik.samrtlockb.bean;

public class SmartlockRecordMultiValidPhoto {

    /**
     * All numbers are boxed types, so null marks an absent value; unboxing a null, such as
     * assigning getUnlockRecordId() to an int, throws NullPointerException.
     */
    private Long id;
    private Integer unlockRecordId;
    private String serialNo;
    private String photoUrl;
    /**
     * queryTime is a Long, unlike the primitive long times in SmartlockRecordMultiValid.
     */
    private Long queryTime;
    private Integer recorderId;
    private String platformUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUnlockRecordId() {
        return unlockRecordId;
    }

    public void setUnlockRecordId(Integer unlockRecordId) {
        this.unlockRecordId = unlockRecordId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

    public Integer getRecorderId() {
        return recorderId;
    }

    public void setRecorderId(Integer recorderId) {
        this.recorderId = recorderId;
    }

    public String getPlatformUrl() {
        return platformUrl;
    }

    public void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }
}
