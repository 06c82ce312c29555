/*
 * Holds app-wide constants: the app id and key for the crash-reporting service, and the index
 * values for lock passwords, IC cards and ID cards, which are all 1.
 */
package com.welvavik.samrtlockb.constant;

public class APPConstant {
    /**
     * BUGLY秘钥
     */
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static final String BUGLY_APP_KEY = "YOUR_BUGLY_APP_KEY";

    /**
     * 门锁密码index
     */
    public static final int PASSWORD_INDEX = 1;

    /**
     * 门锁ic卡index
     */
    public static final int IC_CARD_INDEX = 1;
    /*********
     * 门锁身份证index
     */
    public static final int ID_CARD_INDEX = 1;
}
