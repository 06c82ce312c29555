package com.welvavik.samrtlockb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's services: the update download (DownloadService) and the Bluetooth log receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void downloadServiceBroadcastsTheApkNameOnceTheDownloadSucceeds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.example.android.threadsample.BROADCAST"));

        Intent intent = new Intent(context, DownloadService.class);
        intent.setData(Uri.parse("http://127.0.0.1:18080/download/smartlock-1.3.8.apk"));
        // the service waits for the download on its worker thread, as IntentService runs it
        DownloadService service = Robolectric.buildIntentService(DownloadService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.setDaemon(true);
        worker.start();

        // the system's download manager finishes the download it was given
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < 500 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/smartlock-1.3.8.apk"));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, received.size());
        assertEquals("smartlock-1.3.8.apk", received.get(0).getStringExtra("extended_filename"));
    }

    @Test
    public void bluetoothReceiverLogsTheAdapterTurningOffAndOn() {
        Context context = RuntimeEnvironment.getApplication();
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        context.sendBroadcast(off);
        context.sendBroadcast(on);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BlueToothReceiver")) {
            if (item.type == Log.INFO) {
                logs.add(item.msg);
            }
        }
        assertEquals(2, logs.size());
        assertEquals("蓝牙已关闭！！！", logs.get(0));
        assertEquals("蓝牙打开！！！", logs.get(1));
    }
}
