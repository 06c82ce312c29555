package com.welvavik.samrtlockb.api.qingda;

/**
 * The Qingda envelope: code 0 = OK, message, data.
 */
public class QingdaResultApi<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
