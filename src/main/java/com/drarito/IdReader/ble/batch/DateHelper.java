/*
 * Formats a date with the given pattern and the default locale, creating a new formatter on each
 * call.
 */
package com.drarito.IdReader.ble.batch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    public static String stringFromDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
