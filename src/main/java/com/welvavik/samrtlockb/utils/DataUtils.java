package com.welvavik.samrtlockb.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The columns of the verify-frequency picker, read as "every N day/week/month, once":
 * getP1() the N, getP2() the unit, getP3() the count.
 */
public class DataUtils {

    private static final List<String> p1 = new ArrayList<>();

    static {
        for (int i = 1; i <= 30; i++) {
            p1.add(String.valueOf(i));
        }
    }

    public static List<String> getP1() {
        return p1;
    }

    public static List<String> getP2() {
        return Arrays.asList("天", "周", "月");
    }

    public static List<String> getP3() {
        return Arrays.asList("1次");
    }
}
