/*
 * Adds a result number, exposed by getResult, and a transaction id to BaseResponse.
 */
package com.welvavik.samrtlockb.api.response;

public class LockUnbindResponse extends BaseResponse {
    private Integer result;
    private String transactionid;

    public Integer getResult() {
        return result;
    }
}
