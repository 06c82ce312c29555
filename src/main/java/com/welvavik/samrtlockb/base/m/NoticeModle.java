/*
 * Requests notices through ApiService.notice_search with the caller's offset and limit. The call
 * is only enqueued, and the callback gets the answer on the main thread.
 */
package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.NoticeContract;

import retrofit2.Callback;

public class NoticeModle implements NoticeContract.Model {
    private ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);

    @Override
    public void notice_search(int offset, int limit, Callback callback) {
        service.notice_search(offset, limit).enqueue(callback);
    }
}
