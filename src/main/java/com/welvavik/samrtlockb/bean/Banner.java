/*
 * Lock counts filled from a server answer and read only through getters, with no setters or logic.
 */
package com.welvavik.samrtlockb.bean;

/**
 * Counts of the merchant's locks: all, in use, disabled, and by battery level (vol0 lowest).
 */
public class Banner {
    private int totalQuantity;
    private int usedQuantity;
    private int disableQuantity;
    /**
     * vol0 to vol4 spread locks over five battery bands, and nothing here checks that they add up
     * to totalQuantity.
     */
    private int vol0;
    private int vol1;
    private int vol2;
    private int vol3;
    private int vol4;

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public int getUsedQuantity() {
        return usedQuantity;
    }

    public int getDisableQuantity() {
        return disableQuantity;
    }

    public int getVol0() {
        return vol0;
    }

    public int getVol1() {
        return vol1;
    }

    public int getVol2() {
        return vol2;
    }

    public int getVol3() {
        return vol3;
    }

    public int getVol4() {
        return vol4;
    }
}
