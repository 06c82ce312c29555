/*
 * A count plus a list of departments, each giving its id, community name, address and current room
 * count, all read-only.
 */
package com.welvavik.samrtlockb.bean.qingda;

import java.util.List;

/**
 * A lessor's departments (Qingda flavour only).
 */
public class LessorDepartmentList {
    private int total;
    private List<ContentsBean> contents;

    public int getTotal() {
        return total;
    }

    public List<ContentsBean> getContents() {
        return contents;
    }

    public static class ContentsBean {
        private int departmentId;
        private String communityName;
        private String address;
        /**
         * An int, so it reads 0 when the value was never filled.
         */
        private int curRoomNum;

        public int getDepartmentId() {
            return departmentId;
        }

        public String getCommunityName() {
            return communityName;
        }

        public String getAddress() {
            return address;
        }

        public int getCurRoomNum() {
            return curRoomNum;
        }
    }
}
