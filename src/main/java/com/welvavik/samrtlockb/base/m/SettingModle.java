/*
 * Sends a lock's serial number, frequency and frequencyMode through ApiService. changeInfo only
 * enqueues the call, so it returns at once, and the callback later gets the answer on the main
 * thread.
 */
package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.SettingContract;

import retrofit2.Callback;

public class SettingModle implements SettingContract.Model {
    private ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);

    @Override
    public void changeInfo(String serialNo, int frequency, int frequencyMode, Callback callback) {
        service.smartlock_changeFrequency(serialNo, frequency, frequencyMode).enqueue(callback);
    }
}
