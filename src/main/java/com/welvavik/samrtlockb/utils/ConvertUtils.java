package com.welvavik.samrtlockb.utils;

public class ConvertUtils {

    /**
     * @return the number the text holds, or 0 when it holds none
     */
    public static int str2Int(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
