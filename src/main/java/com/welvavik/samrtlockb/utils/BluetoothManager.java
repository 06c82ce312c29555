package com.welvavik.samrtlockb.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * The phone's Bluetooth switch.
 */
public class BluetoothManager {

    /**
     * The request code of the "turn Bluetooth on" screen; BaseActivity and MainCaptureActivity
     * tell the person when it comes back refused.
     */
    public static final int REQUEST_ENABLE_BT = 1313;

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the person to turn Bluetooth on; the answer comes to the activity's onActivityResult.
     */
    public static void turnOnBluetooth(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }
}
