package com.welvavik.samrtlockb.utils;

import com.drarito.IdReader.ble.utils.ByteUtils;

public class PasswordUtils {

    /**
     * A password is kept on the lock as the hex of its ASCII digits ("313233343536" for
     * "123456"); this turns such a code back into the password.
     */
    public static String asciiToPwd(String code) {
        return new String(ByteUtils.stringToBytes(code));
    }
}
