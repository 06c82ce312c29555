/*
 * A total count paired with a list of SmartlockRecordMultiValid rows, both read-only.
 */
package com.welvavik.samrtlockb.bean;

import java.util.List;

public class SmartlockRecordMultiValidResult {
    private int total;
    private List<SmartlockRecordMultiValid> rows;

    public int getTotal() {
        return total;
    }

    public List<SmartlockRecordMultiValid> getRows() {
        return rows;
    }
}
