package com.welvavik.samrtlockb.api.qingda;

import android.os.Handler;
import android.os.Looper;

import com.welvavik.samrtlockb.URLConstant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The lessor API of the Qingda flavour (not offered in this build); answers come on the main thread.
 */
public class QingdaRetrofitFactory {
    private static Retrofit INSTANCE;

    public static synchronized Retrofit getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new Retrofit.Builder()
                    .baseUrl(URLConstant.QINGDA_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return INSTANCE;
    }
}
