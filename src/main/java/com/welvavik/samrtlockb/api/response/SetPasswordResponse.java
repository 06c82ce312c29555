/*
 * Adds a result number, a transaction id and a pincode string to BaseResponse; result and pincode
 * have getters.
 */
package com.welvavik.samrtlockb.api.response;

public class SetPasswordResponse extends BaseResponse {
    private Integer result;
    private String transactionid;
    private String pincode;

    public Integer getResult() {
        return result;
    }

    public String getPincode() {
        return pincode;
    }
}
