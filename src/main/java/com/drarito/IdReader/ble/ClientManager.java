/*
 * Lazily creates one BluetoothClient on the first call and returns that same instance on later
 * calls. It is built from the application context rather than from the caller's context.
 */
package com.drarito.IdReader.ble;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 进程内唯一的 BluetoothClient
 */
public class ClientManager {
    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient(Context context) {
        if (mClient == null) {
            mClient = new BluetoothClient(context.getApplicationContext());
        }
        return mClient;
    }
}
