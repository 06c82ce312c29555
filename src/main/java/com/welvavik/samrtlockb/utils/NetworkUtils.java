package com.welvavik.samrtlockb.utils;

import java.util.regex.Pattern;

public class NetworkUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * @return true when the text is a dotted IPv4 address, each part 0 to 255
     */
    public static boolean isIPAddress(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
