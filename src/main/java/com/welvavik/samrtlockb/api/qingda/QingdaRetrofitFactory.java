package com.welvavik.samrtlockb.api.qingda;

import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.api.RetrofitFactory;

import retrofit2.Retrofit;

/**
 * The lessor API of the Qingda flavour (not offered in this build); answers come on the main thread.
 */
public class QingdaRetrofitFactory {
    private static Retrofit INSTANCE;

    public static synchronized Retrofit getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = RetrofitFactory.create(URLConstant.QINGDA_BASE_URL, null);
        }
        return INSTANCE;
    }
}
