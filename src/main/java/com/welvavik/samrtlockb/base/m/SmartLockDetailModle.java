/*
 * Network model for the lock detail screen. It fetches a lock's banner data, searches its unlock
 * records, and uploads records the app has already turned into a JSON string. Every method
 * enqueues the Retrofit call and returns at once. Success or failure is reported only through the
 * callback the caller passes in.
 */
package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.SmartLockDetailContract;

import retrofit2.Callback;

public class SmartLockDetailModle implements SmartLockDetailContract.Model {
    private ApiService service= RetrofitFactory.getINSTANCE().create(ApiService.class);
    @Override
    public void smartlock_banner(String serialNo, Callback callback) {
        service.smartlock_banner(serialNo).enqueue(callback);
    }

    @Override
    public void unlockrecord_search(String serialNo, int offset, int limit,  String status,String startDate, String endDate, String key, Callback callback) {
        // The key argument is passed through unchanged; SmartLockDetailPresenter always sends an
        // empty string here.
        service.unlockrecord_search(serialNo,offset,limit,status,startDate,endDate,key).enqueue(callback);
    }

    @Override
    public void unlockrecord_upload(String serialNo, String uploadJson,Callback callback) {
        service.unlockrecord_upload(serialNo,uploadJson).enqueue(callback);
    }
}
