/*
 * A count plus a list of SmartLock rows; rows stays null if never set.
 */
package com.welvavik.samrtlockb.bean;

import java.util.List;

public class SmartLockResult {
    private int total;
    private List<SmartLock> rows;

    public int getTotal() {
        return total;
    }

    public List<SmartLock> getRows() {
        return rows;
    }
}
