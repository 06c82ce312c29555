/*
 * Holds a reset reply on top of BaseResponse: a nullable Integer result, a transactionid string
 * and a primitive lockid that reads 0 until setLockid is called, while result reads null.
 */
package com.welvavik.samrtlockb.api.response;

public class LockResetResponse extends BaseResponse {

    private Integer result;
    private String transactionid;
    private int lockid;

    public int getLockid() {
        return lockid;
    }

    public void setLockid(int lockid) {
        this.lockid = lockid;
    }

    public String getTransactionid() {
        return transactionid;
    }

    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }
}
