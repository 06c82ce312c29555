/*
 * Pairs a count with a list of Notice rows; both are read-only.
 */
package com.welvavik.samrtlockb.bean;

import java.util.List;

public class NoticeResult {
    private int total;
    private List<Notice> rows;

    public int getTotal() {
        return total;
    }

    public List<Notice> getRows() {
        return rows;
    }
}
