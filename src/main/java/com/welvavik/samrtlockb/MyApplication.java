/*
 * Keeps the running Application in a static field so code without a Context can call getContext,
 * which returns null until onCreate has run.
 */
package com.welvavik.samrtlockb;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static int widthPixels;
    public static int heightPixels;

    private static MyApplication instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
