package com.drarito.IdReader.utils;

/**
 * Compares dotted version strings by segment count first, then numerically segment by segment,
 * returning the first nonzero difference.
 */
public class VersionCompareUtils {

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     * 规则
     * vx.y.z
     * 前者与后者比较
     * 1、首先比较版本号中x的数值的大小
     * 2、当x大小相等的情况下，在比较y的大小；当y大小相等，比较z的大小；
     * @param version1
     * @param version2
     * @return
     */
    public static int compare(String version1, String version2) {
        if (version1 == null || version1.length() == 0 || version2 == null
                || version2.length() == 0) {
            throw new RuntimeException("版本为空");
        }
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;
        // Segment counts decide before any value is read: "1.2" against "1.0.0" gives 2 - 3 = -1.
        if (vals1.length != vals2.length) {
            return vals1.length - vals2.length;
        }
        while (i < vals1.length) {
            // Segments compare as numbers, not text: "1.10.0" against "1.9.0" gives 10 - 9 = 1. A
            // non-numeric segment throws NumberFormatException.
            if (Integer.parseInt(vals1[i]) != Integer.parseInt(vals2[i])) {
                return Integer.parseInt(vals1[i]) - Integer.parseInt(vals2[i]);
            }
            i++;
        }
        return 0;
    }
}
