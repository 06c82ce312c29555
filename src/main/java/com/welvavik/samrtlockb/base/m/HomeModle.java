/*
 * Gives the home screen's presenter its network access. Each method builds a Retrofit call on the
 * shared ApiService and enqueues it, so the request runs asynchronously and its result arrives
 * only through the callback the caller passes in.
 */
package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.HomeContract;

import retrofit2.Callback;

public class HomeModle implements HomeContract.Model {
    private ApiService service=RetrofitFactory.getINSTANCE().create(ApiService.class);
    @Override
    public void home_banner(Callback callback) {
        service.home_banner().enqueue(callback);
    }

    @Override
    public void home_smartlock_page(String state, int pageSize, int offset, int limit,String key,int orderType, Callback callback) {
        // Arguments pass through in order; HomePresenter sends an empty state and a pageSize of 10
        // next to its own offset and limit.
        service.home_smartlock_page(state,pageSize,offset,limit,key,orderType).enqueue(callback);
    }
}
