package com.welvavik.samrtlockb.utils;

import android.content.Context;

/**
 * The static synchronized methods lock on this class, so calls are serialized within this process
 * only.
 */
public class PreferenceUtil {


    /**
     * Every method reads and writes this one file, so renaming it would leave earlier saved values
     * unread.
     */
    public static final String KBAS_BASE_PRE = "sl_base";

    //是否第一次登陆
    public final static String isNewUser = "isNewUser";

    public final static String QUTO = "quto";

    public final static String PHONE = "phoneNum";

    public final static String INFO = "info";

    //内勤户登陆数据记录
    public final static String  QINGDA_TOKEN = "qingdaToken";

    //内勤户登陆数据记录
    public final static String  QINGDA_OWN_DEPARTMENT = "qingdaOwnDepartment";

    public final static String SESSION = "session";

    public final static String  CHECK_UPDATE_CODE = "check_update_code";

    /**
     * 保存 String类型 的缓存数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static synchronized void saveSharedPreference(Context context, String key, String value) {
        // commit() writes to disk before returning, so this blocks the calling thread; its success
        // result is discarded.
        context.getSharedPreferences(KBAS_BASE_PRE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * 获取缓存数据
     *
     * @param context
     * @param key
     */
    public static synchronized String getSharedPreference(Context context, String key) {

        // An absent key yields "", so callers cannot tell a missing value from a saved empty
        // string.
        return context.getSharedPreferences(KBAS_BASE_PRE, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 获取缓存数据
     *
     * @param context
     * @param key
     */
    public static synchronized String getSharedPreference(Context context, String key, String value) {

        return context.getSharedPreferences(KBAS_BASE_PRE, Context.MODE_PRIVATE).getString(key, value);
    }

    /**
     * 获取缓存数据
     *
     * @param context
     * @param key
     */
    public static synchronized Boolean getSharedPreferenceBoolean(Context context, String key, Boolean isdefault) {

        // isdefault is unboxed for getBoolean, so passing null throws NullPointerException.
        return context.getSharedPreferences(KBAS_BASE_PRE, Context.MODE_PRIVATE).getBoolean(key, isdefault);
    }


    /**
     * 获取缓存数据
     *
     * @param context
     * @param key
     */
    public static synchronized boolean bSharedPreference(Context context, String key) {
        // Returns false when the key is absent; a key holding a non-boolean value throws
        // ClassCastException.
        return context.getSharedPreferences(KBAS_BASE_PRE, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * 获取缓存数据
     *
     * @param context
     * @param key
     * @param isdefault 默认值
     */
    public static synchronized boolean bSharedPreference(Context context, String key, boolean isdefault) {
        return context.getSharedPreferences(KBAS_BASE_PRE, Context.MODE_PRIVATE).getBoolean(key, isdefault);
    }


    /**
     * 保存 boolean类型 的缓存数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static synchronized void saveBSharedPreference(Context context, String key, boolean value) {
        context.getSharedPreferences(KBAS_BASE_PRE, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
