package com.welvavik.samrtlockb.api;

/**
 * The lock platform's answer codes (BaseResponse.getCode()) and their messages.
 */
public class ErrorCode {

    public static String getMsgByCode(String code) {
        if (code == null) {
            return "未知错误";
        }
        switch (code) {
            case "0000":
                return "成功";
            case "1001":
                return "参数错误";
            case "1002":
                return "锁具不存在";
            case "1003":
                return "人员不存在";
            case "1004":
                return "锁具已停用";
            case "1005":
                return "锁具未绑定";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
