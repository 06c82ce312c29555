package com.welvavik.samrtlockb.api;

import android.os.Handler;
import android.os.Looper;

import com.welvavik.samrtlockb.URLConstant;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiService (URLConstant.BASE_URL). Requests carry the session token; answers come on the main
 * thread, as Retrofit delivers them on a phone.
 */
public class RetrofitFactory {
    private static Retrofit INSTANCE;

    public static synchronized Retrofit getINSTANCE() {
        if (INSTANCE == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new WyfBasicParamsInterceptor())
                    .build();
            INSTANCE = new Retrofit.Builder()
                    .baseUrl(URLConstant.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return INSTANCE;
    }
}
