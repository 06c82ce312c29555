/*
 * Unlock log entry created through its nested Builder. Callers chain Builder calls, then build()
 * passes the Builder to the private constructor, which copies every field into a new UnlockLog.
 * After that the entry can still be changed through its own setters, so the Builder only fixes the
 * starting values.
 */
package com.welvavik.samrtlockb.bean;

public class UnlockLog {
    private int type;
    private int userId;
    private int unlockMode;
    /**
     * unlockTime is a String with no format check, unlike the long times in
     * SmartlockRecordMultiValid.
     */
    private String unlockTime;
    private String serialNo;
    private String loggerNo;
    private String unlockNo;
    private int lockStatus;

    /**
     * Private, so build() is the only way to create an instance; values are copied, so later
     * Builder calls do not change an entry that is already built.
     */
    private UnlockLog(Builder builder) {
        this.type = builder.type;
        this.userId = builder.userId;
        this.unlockMode = builder.unlockMode;
        this.unlockTime = builder.unlockTime;
        this.serialNo = builder.serialNo;
        this.loggerNo = builder.loggerNo;
        this.unlockNo = builder.unlockNo;
        this.lockStatus = builder.lockStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUnlockMode() {
        return unlockMode;
    }

    public void setUnlockMode(int unlockMode) {
        this.unlockMode = unlockMode;
    }

    public String getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(String unlockTime) {
        this.unlockTime = unlockTime;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getLoggerNo() {
        return loggerNo;
    }

    public void setLoggerNo(String loggerNo) {
        this.loggerNo = loggerNo;
    }

    public String getUnlockNo() {
        return unlockNo;
    }

    public void setUnlockNo(String unlockNo) {
        this.unlockNo = unlockNo;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public static final class Builder {
        /**
         * Unset Builder fields keep Java defaults: new Builder().type(1).serialNo("A").build()
         * yields userId 0, unlockMode 0, lockStatus 0 and null unlockTime, loggerNo and unlockNo.
         */
        private int type;
        private int userId;
        private int unlockMode;
        private String unlockTime;
        private String serialNo;
        private String loggerNo;
        private String unlockNo;
        private int lockStatus;

        /**
         * Each method overwrites its field and returns the same Builder, so chained calls apply in
         * order and a repeated call keeps the last value.
         */
        public Builder type(int val) {
            type = val;
            return this;
        }

        public Builder userId(int val) {
            userId = val;
            return this;
        }

        public Builder unlockMode(int val) {
            unlockMode = val;
            return this;
        }

        public Builder unlockTime(String val) {
            unlockTime = val;
            return this;
        }

        public Builder serialNo(String val) {
            serialNo = val;
            return this;
        }

        public Builder loggerNo(String val) {
            loggerNo = val;
            return this;
        }

        public Builder unlockNo(String val) {
            unlockNo = val;
            return this;
        }

        public Builder lockStatus(int val) {
            lockStatus = val;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new, separate UnlockLog holding the
         * Builder's current values.
         */
        public UnlockLog build() {
            return new UnlockLog(this);
        }
    }
}
