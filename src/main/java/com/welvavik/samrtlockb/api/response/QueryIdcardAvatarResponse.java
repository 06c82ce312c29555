package com.welvavik.samrtlockb.api.response;

public class QueryIdcardAvatarResponse extends BaseResponse {
    private Integer result;
    private String data;

    public Integer getResult() {
        return result;
    }

    public String getData() {
        return data;
    }
}
