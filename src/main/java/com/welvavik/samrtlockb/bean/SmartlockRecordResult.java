/*
 * A total count paired with a list of SmartlockRecord rows, read-only.
 */
package com.welvavik.samrtlockb.bean;

import java.util.List;

public class SmartlockRecordResult {
    private int total;
    private List<SmartlockRecord> rows;

    public int getTotal() {
        return total;
    }

    public List<SmartlockRecord> getRows() {
        return rows;
    }
}
