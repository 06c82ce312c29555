package com.welvavik.samrtlockb.api;

import android.os.Handler;
import android.os.Looper;

import com.welvavik.samrtlockb.URLConstant;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * LockApiService (URLConstant.LOCK_BASE_URL); form requests are signed; answers come on the main
 * thread.
 */
public class LockRetrofitFactory {
    private static Retrofit INSTANCE;

    public static synchronized Retrofit getINSTANCE() {
        if (INSTANCE == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LockBasicParamsInterceptor())
                    .build();
            INSTANCE = new Retrofit.Builder()
                    .baseUrl(URLConstant.LOCK_BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return INSTANCE;
    }
}
