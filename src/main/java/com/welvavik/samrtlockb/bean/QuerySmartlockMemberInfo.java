package com.welvavik.samrtlockb.bean;

/**
 * The room (lock) a person with an ID number lives in; id is the member's id.
 */
public class QuerySmartlockMemberInfo {
    private int id;
    private String serialNo;
    private String district;
    private String doorNo;

    public int getId() {
        return id;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getDistrict() {
        return district;
    }

    public String getDoorNo() {
        return doorNo;
    }
}
