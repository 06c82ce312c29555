/*
 * Response holder that adds a nullable Integer result and a transactionid string to BaseResponse;
 * both stay null until their setters run.
 */
package com.welvavik.samrtlockb.api.response;

public class LockChangeStatusResponse extends BaseResponse {
    private Integer result;
    private String transactionid;


    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getTransactionid() {
        return transactionid;
    }

    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }
}
