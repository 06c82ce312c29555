/*
 * Holds a server answer made of per-user entries (ListBean) and an updateTime, read only through
 * getters. Each entry pairs pinCode, fingerprintCode and icCode with their int is-flags, and adds
 * idCode, a status, a use period, verification times, a frequency pair and a userType.
 */
package com.welvavik.samrtlockb.bean;

import java.util.List;

/**
 * The authorisations of a lock changed since a time, to be written to the lock.
 */
public class Accredit {
    /**
     * Stays null when the answer carries no list, because no default is assigned here.
     */
    private List<ListBean> list;
    private long updateTime;

    public List<ListBean> getList() {
        return list;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * One user's entry. Any value the parser leaves unset reads as 0 for the numbers and null for
     * the strings, since the fields keep Java defaults.
     */
    public static class ListBean {
        private int userId;
        private int isPinCode;
        private String pinCode;
        private int isFingerprintCode;
        private String fingerprintCode;
        private int isIcCode;
        private String icCode;
        private String idCode;
        private int status;
        private long useStartTime;
        private long useEndTime;
        private long authenticationTime;
        private long nextVerifyTime;
        /**
         * frequency and frequencyMode mirror SettingModle's changeInfo parameters, whose modes
         * SettingContract lists as 10, 20 and 30.
         */
        private int frequency;
        private int frequencyMode;
        private int userType;

        public int getUserId() {
            return userId;
        }

        public int getIsPinCode() {
            return isPinCode;
        }

        public String getPinCode() {
            return pinCode;
        }

        public int getIsFingerprintCode() {
            return isFingerprintCode;
        }

        public String getFingerprintCode() {
            return fingerprintCode;
        }

        public int getIsIcCode() {
            return isIcCode;
        }

        public String getIcCode() {
            return icCode;
        }

        public String getIdCode() {
            return idCode;
        }

        public int getStatus() {
            return status;
        }

        public long getUseStartTime() {
            return useStartTime;
        }

        public long getUseEndTime() {
            return useEndTime;
        }

        public long getAuthenticationTime() {
            return authenticationTime;
        }

        public long getNextVerifyTime() {
            return nextVerifyTime;
        }

        public int getFrequency() {
            return frequency;
        }

        public int getFrequencyMode() {
            return frequencyMode;
        }

        public int getUserType() {
            return userType;
        }
    }
}
