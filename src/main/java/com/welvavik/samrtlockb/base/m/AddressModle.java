/*
 * Sends a lock's serial number and new address through ApiService. changeInfo only enqueues the
 * call, so it returns at once, and the callback later gets the answer on the main thread.
 */
package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.AddressContract;

import retrofit2.Callback;

public class AddressModle implements AddressContract.Model {
    private ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);

    @Override
    public void changeInfo(String serialNo, String address, Callback callback) {
        service.smartlock_changeAddress(serialNo, address).enqueue(callback);
    }
}
