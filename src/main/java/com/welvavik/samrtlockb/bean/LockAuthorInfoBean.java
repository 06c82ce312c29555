/*
 * Holds one lock's authorisation list as text: the outer object carries the rows and the time of
 * the last update, and each DataBean row gives one user's codes, flags for which codes are in use,
 * a validity window and verification times. There are no setters or constructors, so the fields
 * get values only from something that writes private fields directly, such as a reflective JSON
 * parser. Every time value stays a string here and is not parsed or checked.
 */
package com.welvavik.samrtlockb.bean;

import java.util.List;

/**
 * The authorisations of a room's lock (WYF). Times are text "yyyy-MM-dd HH:mm:ss".
 */
public class LockAuthorInfoBean {
    private List<DataBean> data;
    /**
     * Kept as raw text in the class comment's format; comparing or ordering it needs parsing by
     * the caller.
     */
    private String updatetime;

    public List<DataBean> getData() {
        return data;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    /**
     * One user's row. ispincode, isfingerprintcode and isiccode are int flags that sit beside
     * pincode, fingerprintcode and iccode; idcode has no flag of its own. frequency and
     * frequencymode are plain ints whose values nothing here restricts.
     */
    public static class DataBean {
        private int userid;
        private int ispincode;
        private int isfingerprintcode;
        private int isiccode;
        private String pincode;
        private String fingerprintcode;
        private String iccode;
        private String idcode;
        private int status;
        private String usestarttime;
        private String useendtime;
        private String authenticationtime;
        private String nextverifytime;
        private int frequency;
        private int frequencymode;
        private int usertype;
        private int alertid;

        public int getUserid() {
            return userid;
        }

        public int getIspincode() {
            return ispincode;
        }

        public int getIsfingerprintcode() {
            return isfingerprintcode;
        }

        public int getIsiccode() {
            return isiccode;
        }

        public String getPincode() {
            return pincode;
        }

        public String getFingerprintcode() {
            return fingerprintcode;
        }

        public String getIccode() {
            return iccode;
        }

        public String getIdcode() {
            return idcode;
        }

        public int getStatus() {
            return status;
        }

        public String getUsestarttime() {
            return usestarttime;
        }

        public String getUseendtime() {
            return useendtime;
        }

        public String getAuthenticationtime() {
            return authenticationtime;
        }

        public String getNextverifytime() {
            return nextverifytime;
        }

        public int getFrequency() {
            return frequency;
        }

        public int getFrequencymode() {
            return frequencymode;
        }

        public int getUsertype() {
            return usertype;
        }

        public int getAlertid() {
            return alertid;
        }
    }
}
