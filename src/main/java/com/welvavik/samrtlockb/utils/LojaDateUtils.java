/*
 * Turns a Date or epoch milliseconds into text with the given SimpleDateFormat pattern, using a
 * new formatter on each call.
 */
package com.welvavik.samrtlockb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LojaDateUtils {

    public static final String YYYY_MM_DD_HH_MM_SS_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String YYYY_MM_DD_HH_MM_FORMAT = "yyyy-MM-dd HH:mm";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * @param time epoch milliseconds
     */
    public static String format(long time, String pattern) {
        // Delegates to the Date form.
        return format(new Date(time), pattern);
    }
}
