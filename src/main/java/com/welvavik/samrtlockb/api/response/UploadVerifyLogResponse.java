/*
 * Adds a result number to BaseResponse's code and msg.
 */
package com.welvavik.samrtlockb.api.response;

public class UploadVerifyLogResponse extends BaseResponse {
    private Integer result;
}
