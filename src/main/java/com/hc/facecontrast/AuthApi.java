/*
 * Abstract contract for reading a card from an intercepted Intent: it exposes public filter,
 * reader, pending-intent and tech-list fields for subclasses, plus init, start-reading and disable
 * hooks that each take the Activity or Intent involved.
 */
package com.hc.facecontrast;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnReadCardListener;

public abstract class AuthApi {

    public IntentFilter mTagDetectedIntentFilter;
    public HolyReader mHolyReader;
    public PendingIntent mNfcPendingIntent;
    public String[][] mTechLists;

    public abstract boolean initApi(Activity activity, Intent intent);

    public abstract void initApi2(Activity activity);

    /**
     * 读取身份证或者护照
     * @param argIntent   截取到的intent信息
     * @param onReadCardListener
     */
    public abstract void onstartApi(Intent argIntent, OnReadCardListener onReadCardListener);

    public abstract void disable(Activity activity);
}
