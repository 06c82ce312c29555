/*
 * Adds a result number, a transaction id and an iccode string to BaseResponse; result and iccode
 * have getters.
 */
package com.welvavik.samrtlockb.api.response;

public class LockICCodeResponse extends BaseResponse {
    private Integer result;
    private String transactionid;
    private String iccode;

    public Integer getResult() {
        return result;
    }

    public String getIccode() {
        return iccode;
    }
}
