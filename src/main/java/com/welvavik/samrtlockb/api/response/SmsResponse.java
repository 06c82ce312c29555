/*
 * Adds a result number and a transaction id to BaseResponse's code and msg.
 */
package com.welvavik.samrtlockb.api.response;

public class SmsResponse extends BaseResponse {
    private Integer result;
    private String transactionid;
}
