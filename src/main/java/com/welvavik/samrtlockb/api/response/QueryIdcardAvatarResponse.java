/*
 * Adds a result number and a data string to BaseResponse; only data has a getter.
 */
package com.welvavik.samrtlockb.api.response;

public class QueryIdcardAvatarResponse extends BaseResponse {
    private Integer result;
    private String data;

    public String getData() {
        return data;
    }
}
