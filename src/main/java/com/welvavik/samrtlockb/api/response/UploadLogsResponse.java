/*
 * Adds a result number to BaseResponse's code and msg.
 */
package com.welvavik.samrtlockb.api.response;

public class UploadLogsResponse extends BaseResponse {
    private Integer result;
}
