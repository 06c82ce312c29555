package com.welvavik.samrtlockb.api;

/**
 * The envelope of the merchant and WYF backends: status "SUCCESS" or an error with its
 * description (and text), the server's time in ms, and the payload t.
 */
public class Result_Api<T> {
    private String status;
    private String description;
    private String text;
    private Long serverTime;
    private T t;

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    public Long getServerTime() {
        return serverTime;
    }

    public T getT() {
        return t;
    }

    public boolean isSuccess() {
        return "SUCCESS".equals(status);
    }
}
