package com.welvavik.samrtlockb.api.response;

/**
 * The lock platform's envelope: code "0000" = OK (other codes: api.ErrorCode), msg.
 */
public class BaseResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
