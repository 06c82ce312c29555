package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.URLConstant;

import retrofit2.Retrofit;

/**
 * WyfApiService (URLConstant.WYF_BASE_URL), with the WYF headers; answers come on the main thread.
 */
public class WyfRetrofitFactory {
    private static Retrofit INSTANCE;

    public static synchronized Retrofit getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = RetrofitFactory.create(URLConstant.WYF_BASE_URL, new WyfBasicParamsInterceptor());
        }
        return INSTANCE;
    }
}
