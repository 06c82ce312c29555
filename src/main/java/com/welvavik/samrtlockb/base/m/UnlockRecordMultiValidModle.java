/*
 * Fulfils the search contract for the multi-valid unlock record screen. It keeps the same method
 * name as the detail model but sends the request to the unlockrecord_multivalid_search endpoint,
 * with the arguments unchanged.
 */
package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.UnlockRecordMultiValidContract;

import retrofit2.Callback;

public class UnlockRecordMultiValidModle implements UnlockRecordMultiValidContract.Model {
    private ApiService service= RetrofitFactory.getINSTANCE().create(ApiService.class);
    @Override
    public void unlockrecord_search(String serialNo, int offset, int limit, String status, String startDate, String endDate, String key, Callback callback) {
        service.unlockrecord_multivalid_search(serialNo,offset,limit,status,startDate,endDate,key).enqueue(callback);
    }
}
