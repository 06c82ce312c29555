/*
 * Holds SDK-wide settings. Mutable statics keep the app credentials and the decode server.
 * Constants give the frame head byte and three BLE UUIDs: a service, a write characteristic and a
 * notify characteristic. A lookup turns a lock status code into display text.
 */
package com.drarito.IdReader.ble.param;

import java.util.UUID;

/**
 * SDK 参数
 */
public class AppParams {
    /**
     * These fields are public and non-final, so any code can reassign them at runtime, and every
     * reader sees the value that was set last.
     */
    public static String APPID = "";
    public static String APPKEY = "";

    /** 身份证解码服务器 */
    public static String SERVER_ADDRESS = "127.0.0.1";
    public static int SERVER_PORT = 9018;

    /** 帧头 */
    public static final byte PACKET_HEAD = (byte) 0xAA;

    /** 门锁服务 */
    public static final UUID SERVICE_CHARACTERISTIC_CONFIG = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    /** 写特征 */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    /** 通知特征 */
    public static final UUID CLIENT_CHARACTERISTIC_NOTIFY_CONFIG = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

    /**
     * 门锁状态码 (应答状态、开锁日志错误码) 的说明
     */
    public static String getNameByType(int lockStatus) {
        switch (lockStatus) {
            case 0:
                return "成功";
            case 1:
                return "参数错误";
            case 2:
                return "未授权";
            case 3:
                return "门锁未初始化";
            case 4:
                return "读取超时";
            case 5:
                return "已取消";
            case 6:
                return "校验失败";
            case 7:
                return "不支持的指令";
            case 8:
                return "门锁无响应";
            // Codes outside 0 to 8 fall through to this case and keep their number in the text, so
            // 9 yields "开锁失败(9)" and -1 yields "开锁失败(-1)".
            default:
                return "开锁失败(" + lockStatus + ")";
        }
    }
}
