package com.welvavik.samrtlockb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The servers' date texts: "yyyy-MM-dd HH:mm:ss", and "yyyy-MM-dd" for a day.
 */
public class DateUtils {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * @return the time the text names, or null when it names none (null, empty or another form)
     */
    public static Date parse(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToStr(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    public static String dateToShortStr(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }
}
