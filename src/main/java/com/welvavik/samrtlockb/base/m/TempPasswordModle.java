package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.TemporarypassContract;

import retrofit2.Callback;

public class TempPasswordModle implements TemporarypassContract.Model {
    private ApiService service= RetrofitFactory.getINSTANCE().create(ApiService.class);
    /**
     * Sends changeInfo as the merchant_smartlock_changeInfo request, with the codes passed
     * through as the strings given.
     */
    @Override
    public void changeInfo(String serialNo, String pinCode, String fingerprintCode, String icCode, Callback callback) {
        service.merchant_smartlock_changeInfo(serialNo,pinCode,fingerprintCode,icCode).enqueue(callback);
    }
}
