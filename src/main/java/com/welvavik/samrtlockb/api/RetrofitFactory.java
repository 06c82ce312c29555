package com.welvavik.samrtlockb.api;

import android.os.Handler;
import android.os.Looper;

import com.welvavik.samrtlockb.URLConstant;

import okhttp3.Interceptor;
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
            INSTANCE = create(URLConstant.BASE_URL, new WyfBasicParamsInterceptor());
        }
        return INSTANCE;
    }

    /**
     * A Retrofit for one backend: Gson bodies, answers on the main thread; the interceptor (may be
     * null) adds what that backend asks of each request.
     */
    public static Retrofit create(String baseUrl, Interceptor interceptor) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (interceptor != null) {
            client.addInterceptor(interceptor);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }
}
