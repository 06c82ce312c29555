/*
 * Adds three nullable fields to BaseResponse, an Integer result plus transactionid and password
 * strings, each stored and returned only by its own plain setter and getter with no checks.
 */
package com.welvavik.samrtlockb.api.response;

public class PasswordTempResponse extends BaseResponse {
    private Integer result;
    private String transactionid;
    private String password;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
