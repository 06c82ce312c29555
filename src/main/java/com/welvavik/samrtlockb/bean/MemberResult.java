package com.welvavik.samrtlockb.bean;

import java.util.List;

/**
 * One page of a lock's members.
 */
public class MemberResult {
    private int total;
    private List<Member> rows;

    public int getTotal() {
        return total;
    }

    public List<Member> getRows() {
        return rows;
    }
}
