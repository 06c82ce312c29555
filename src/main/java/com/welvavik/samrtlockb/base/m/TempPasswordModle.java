package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.TemporarypassContract;

import retrofit2.Callback;

public class TempPasswordModle implements TemporarypassContract.Model {
    private ApiService service= RetrofitFactory.getINSTANCE().create(ApiService.class);
    /**
     * Sends changeInfo as the merchant_smartlock_changeInfo request, with start and end times
     * passed through as the strings given.
     */
    @Override
    public void changeInfo(String serialNo, String name, String startTime, String endTime, Callback callback) {
        service.merchant_smartlock_changeInfo(serialNo,name,startTime,endTime).enqueue(callback);
    }
}
