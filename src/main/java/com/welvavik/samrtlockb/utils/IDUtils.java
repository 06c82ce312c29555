package com.welvavik.samrtlockb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Checks a resident ID number: 18 characters (17 digits and a check character, 0-9 or X) with
 * a real birth date and the check character that the first 17 digits give.
 */
public class IDUtils {

    private static final Pattern ID18 = Pattern.compile("^[1-9]\\d{16}[\\dXx]$");

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final char[] CHECKS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIDNumber(String number) {
        if (number == null || !ID18.matcher(number).matches()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(number.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECKS[sum % 11] == Character.toUpperCase(number.charAt(17));
    }
}
