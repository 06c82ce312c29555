// Stand-in for BluetoothKit's BluetoothClient (not served by any registry); see the class comment.
package com.inuker.bluetooth.library;

import android.content.Context;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lockdevice.Radio;

/**
 * Stands in for BluetoothKit's BluetoothClient (com.inuker.bluetooth.library, not served by any
 * registry), with only the members BLEManager calls. Its radio is the stand-in lockdevice.Radio: a
 * scan reports the peripherals in range there once per round, a connection joins one of them, writes
 * go to it and its notifications reach the registered BleNotifyResponse. Every callback runs in
 * order on one background thread. Status codes: 0 success, -1 failure; 16 connected, 32
 * disconnected.
 */
public class BluetoothClient {
    private static final int SUCCESS = 0;
    private static final int FAILED = -1;
    private static final int MAX_MTU = 512;

    private final ScheduledExecutorService mCallbacks = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BluetoothClient");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Radio.Peripheral> mConnected = new ConcurrentHashMap<>();
    private final Map<String, BleNotifyResponse> mNotify = new ConcurrentHashMap<>();
    private final Map<String, List<BleConnectStatusListener>> mStatusListeners = new ConcurrentHashMap<>();
    private final List<ScheduledFuture<?>> mSearchTasks = new ArrayList<>();
    private SearchResponse mSearchResponse;

    /**
     * The context is ignored here, unlike BluetoothKit's client, which uses it to reach the system
     * Bluetooth service.
     */
    public BluetoothClient(Context context) {
    }

    public synchronized void search(SearchRequest request, SearchResponse response) {
        mSearchResponse = response;
        mCallbacks.execute(response::onSearchStarted);
        for (int round = 0; round < request.getTimes(); round++) {
            mSearchTasks.add(mCallbacks.schedule(() -> {
                for (Radio.Peripheral peripheral : Radio.inRange()) {
                    if (mSearchResponse != response) {
                        return;
                    }
                    response.onDeviceFounded(new SearchResult(peripheral.getName(), peripheral.getAddress()));
                }
            }, round * request.getDuration() + 100L, TimeUnit.MILLISECONDS));
        }
        mSearchTasks.add(mCallbacks.schedule(() -> {
            synchronized (this) {
                if (mSearchResponse != response) {
                    return;
                }
                mSearchResponse = null;
                mSearchTasks.clear();
            }
            response.onSearchStopped();
        }, (long) request.getTimes() * request.getDuration(), TimeUnit.MILLISECONDS));
    }

    public synchronized void stopSearch() {
        SearchResponse response = mSearchResponse;
        if (response == null) {
            return;
        }
        mSearchResponse = null;
        for (ScheduledFuture<?> task : mSearchTasks) {
            task.cancel(false);
        }
        mSearchTasks.clear();
        mCallbacks.execute(response::onSearchCanceled);
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Radio.Peripheral peripheral = Radio.find(mac);
        if (peripheral == null) {
            // every attempt waits out its timeout
            mCallbacks.schedule(() -> response.onResponse(FAILED, null),
                    (long) options.getConnectTimeout() * (options.getConnectRetry() + 1), TimeUnit.MILLISECONDS);
            return;
        }
        mConnected.put(mac, peripheral);
        peripheral.connect((service, character, value) -> {
            BleNotifyResponse notify = mNotify.get(mac);
            if (notify != null) {
                mCallbacks.execute(() -> notify.onNotify(service, character, value));
            }
        });
        mCallbacks.execute(() -> {
            // The profile handed back is always empty, whereas BluetoothKit's carries the services
            // discovered on the device.
            response.onResponse(SUCCESS, new BleGattProfile());
            statusChanged(mac, 16);
        });
    }

    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        boolean connected = mConnected.containsKey(mac);
        // The requested MTU is granted, capped at 512, without any exchange with the peripheral;
        // in BluetoothKit the result is the value the device negotiates.
        mCallbacks.execute(() -> response.onResponse(connected ? SUCCESS : FAILED, connected ? Math.min(mtu, MAX_MTU) : null));
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        boolean connected = mConnected.containsKey(mac);
        if (connected) {
            mNotify.put(mac, response);
        }
        mCallbacks.execute(() -> response.onResponse(connected ? SUCCESS : FAILED));
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Radio.Peripheral peripheral = mac == null ? null : mConnected.get(mac);
        if (peripheral != null) {
            peripheral.write(service, character, value);
        }
        mCallbacks.execute(() -> response.onResponse(peripheral != null ? SUCCESS : FAILED));
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        mStatusListeners.computeIfAbsent(mac, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = mac == null ? null : mStatusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void disconnect(String mac) {
        Radio.Peripheral peripheral = mac == null ? null : mConnected.remove(mac);
        if (peripheral != null) {
            mNotify.remove(mac);
            peripheral.disconnect();
            mCallbacks.execute(() -> statusChanged(mac, 32));
        }
    }

    /**
     * Writes reach the peripheral at once here, so no request is ever left queued to clear.
     */
    public void clearRequest(String mac, int type) {
    }

    private void statusChanged(String mac, int status) {
        List<BleConnectStatusListener> listeners = mStatusListeners.get(mac);
        if (listeners != null) {
            for (BleConnectStatusListener listener : listeners) {
                listener.onConnectStatusChanged(mac, status);
            }
        }
    }
}
