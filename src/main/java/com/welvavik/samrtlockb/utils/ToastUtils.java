package com.welvavik.samrtlockb.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welvavik.samrtlockb.MyApplication;

/**
 * Short toasts with the application context. Callers run on worker threads too (BLE, Retrofit
 * and pool threads), so the toast is always shown from the main thread.
 */
public class ToastUtils {

    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showShort(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Context context = MyApplication.getContext();
            if (context != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            mHandler.post(() -> showShort(msg));
        }
    }
}
