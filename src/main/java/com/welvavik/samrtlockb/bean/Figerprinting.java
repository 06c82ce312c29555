/*
 * Instances come only from the nested Builder, because the constructor is private. The builder's
 * index and serialNumber become unlockModeSerial and userSerial, and the setters allow changes
 * afterwards.
 */
package com.welvavik.samrtlockb.bean;

/**
 * One fingerprint of the merchant on a lock: its slot (unlockModeSerial), the user's serial and the
 * template as hex.
 */
public class Figerprinting {
    private int unlockModeSerial;
    private int userSerial;
    private String data;

    /**
     * Copies the builder's values once, so later builder calls do not change an object already
     * built.
     */
    private Figerprinting(Builder builder) {
        this.unlockModeSerial = builder.index;
        this.userSerial = builder.serialNumber;
        this.data = builder.data;
    }

    public int getUnlockModeSerial() {
        return unlockModeSerial;
    }

    public void setUnlockModeSerial(int unlockModeSerial) {
        this.unlockModeSerial = unlockModeSerial;
    }

    public int getUserSerial() {
        return userSerial;
    }

    public void setUserSerial(int userSerial) {
        this.userSerial = userSerial;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Fields left unset default to 0 and null. For example, new
     * Builder().index(3).serialNumber(7).build() gives unlockModeSerial 3, userSerial 7 and null
     * data.
     */
    public static final class Builder {
        private int index;
        private int serialNumber;
        private String data;

        public Builder index(int val) {
            index = val;
            return this;
        }

        public Builder serialNumber(int val) {
            serialNumber = val;
            return this;
        }

        public Builder data(String val) {
            data = val;
            return this;
        }

        public Figerprinting build() {
            return new Figerprinting(this);
        }
    }
}
