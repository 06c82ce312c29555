/*
 * Adds a result number, a transaction id and an idcode string to BaseResponse; result and idcode
 * have getters.
 */
package com.welvavik.samrtlockb.api.response;

public class LockIDCodeResponse extends BaseResponse {
    private Integer result;
    private String transactionid;
    private String idcode;

    public Integer getResult() {
        return result;
    }

    public String getIdcode() {
        return idcode;
    }
}
