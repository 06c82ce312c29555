package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.URLConstant;

import retrofit2.Retrofit;

/**
 * LockApiService (URLConstant.LOCK_BASE_URL); form requests are signed; answers come on the main
 * thread.
 */
public class LockRetrofitFactory {
    private static Retrofit INSTANCE;

    public static synchronized Retrofit getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = RetrofitFactory.create(URLConstant.LOCK_BASE_URL, new LockBasicParamsInterceptor());
        }
        return INSTANCE;
    }
}
