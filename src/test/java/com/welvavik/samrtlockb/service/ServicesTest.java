/*
 * Sends two Bluetooth state-change broadcasts, off then on, through the application context, and
 * runs the main looper so the registered receiver handles them. It then checks that the info-level
 * entries logged under the receiver's tag are exactly the off message followed by the on message.
 */
package com.welvavik.samrtlockb.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth log receiver (the update download is UpdateTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void bluetoothReceiverLogsTheAdapterTurningOffAndOn() {
        Context context = RuntimeEnvironment.getApplication();
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        context.sendBroadcast(off);
        context.sendBroadcast(on);
        // Broadcasts are delivered on the main looper, so it must be idled before the logs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BlueToothReceiver")) {
            // Only info entries count, so other levels logged under the same tag do not change the
            // expected count of two.
            if (item.type == Log.INFO) {
                logs.add(item.msg);
            }
        }
        assertEquals(2, logs.size());
        assertEquals("蓝牙已关闭！！！", logs.get(0));
        assertEquals("蓝牙打开！！！", logs.get(1));
    }
}
