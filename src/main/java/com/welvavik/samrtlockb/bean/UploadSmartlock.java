package com.welvavik.samrtlockb.bean;

/**
 * One unlock log sent as JSON to unlockrecord_upload; the same row as UnlockLog.
 */
public class UploadSmartlock {
    private int type;
    private int userId;
    private int unlockMode;
    private String unlockTime;
    private String serialNo;
    private String loggerNo;
    private String unlockNo;
    private int lockStatus;
}
