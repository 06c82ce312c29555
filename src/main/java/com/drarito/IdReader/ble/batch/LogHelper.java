/*
 * Static logging helper that the parsing classes call for messages and for the isDebug check.
 * Every logging method has an empty body and no field is assigned after class initialisation, so
 * messages are dropped, the three flags return false and each logger getter returns instance_info,
 * which stays null.
 */
package com.drarito.IdReader.ble.batch;

import java.io.IOException;
import java.util.logging.Logger;

public class LogHelper {

    private static volatile java.util.logging.Logger instance_info;
    private static volatile java.util.logging.Logger instance_error;
    private static volatile java.util.logging.Logger instance_request;
    private static boolean isDelay = false;
    private static boolean isDebug = false;
    private static boolean isTraceTime = false;
    /**
     * Monitor for the getters' null checks; their synchronized blocks are empty, so nothing is
     * created under it.
     */
    private static final Object lockObject = new Object();

    /**
     * 提供给其他类调用
     * @param tClass 调用的class
     * @return Logger
     * @throws IOException
     * @throws SecurityException

     */

    public static Logger getLogger(final Class tClass) throws IOException, SecurityException{
        if (instance_info == null) {
            synchronized (lockObject) {
            }
        }
        return instance_info;
    }


    public static boolean isInited() {return instance_info ==null ? false : true;}

    /**
     * 获取日志
     * @return Logger
     * @throws IOException
     * @throws SecurityException

     */
    private static Logger getInstance() throws IOException, SecurityException {
        if (instance_info == null) {
            synchronized (lockObject) {
            }
        }

        return instance_info;
    }

    /**
     * 获取异常日志
     *
     * @return Logger
     * @throws IOException
     * @throws SecurityException

     */
    private static Logger getInstance_Error() throws IOException, SecurityException {
        // Checks and returns instance_info, the same logger as getInstance, not instance_error.
        if (instance_info == null) {
            synchronized (lockObject) {
            }
        }
        return instance_info;
    }


    /**
     * 获取Request日志
     *
     * @return Logger
     * @throws IOException
     * @throws SecurityException

     */
    private static Logger getInstance_Request() throws IOException, SecurityException {
        return instance_info;
    }

    /**
     * Guards debug-only work in callers, such as the hex dumps in LockAuthInfoEntity; while this
     * is false that work is skipped.
     */
    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isTraceTicks() {return isTraceTime;}

    public static boolean isSAMDelay() {
        return isDelay;
    }

    public static void fata(String msg) {
    }

    public static void warn(String msg) {
    }

    /**
     * INFO 信息级别
     * @param msg
     */
    public static void info(String msg) {
    }

    /**
     * INFO 信息级别
     * @param msg
     */
    public static void info(String msg, Object[] args) {
    }

    /**
     * debug 信息级别
     * @param msg
     */
    public static void debug(String msg) {
    }

    /**
     * error 信息级别
     * @param msg
     */
    public static void error(String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void e(String TAG, String msg, Throwable t) {
    }

    /**
     * LockAuthItemInfo calls this form with its message in the TAG slot and the caught exception
     * as t.
     */
    public static void e(String TAG, Throwable t) {
    }

    public static void e(String TAG, Object[] args) {
    }

    public static void d(String TAG, String msg) {
    }



    public static void d(String TAG, Object[] args) {
    }


}
