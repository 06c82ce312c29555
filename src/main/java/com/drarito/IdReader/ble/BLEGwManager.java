/*
 * Links the app to a gateway over BLE and reaches a lock server over HTTP. getInstance sets up the
 * shared BLE client, Wi-Fi manager and SSID list. connect finds the gateway by MAC, then opens a
 * BlufiClient whose callbacks set isConnect and report to the caller. sendData encrypts and frames
 * a request, and write sends it in chunks. write then blocks until receive() has rebuilt a
 * CRC-checked reply frame and stored its payload in receiveData. configWifi pushes station
 * credentials. readIdCardSrv and the bind/unbind methods call the server instead. The connection
 * flags, the reassembly fields and mBlufiClient are shared across pool threads, Blufi callbacks
 * and mHandler.
 */
package com.drarito.IdReader.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.drarito.IdReader.ble.listener.ConnectionStateListener;
import com.drarito.IdReader.ble.listener.ReceiveNotifyListener;
import com.drarito.IdReader.ble.listener.SearchListener;
import com.drarito.IdReader.ble.listener.gw.GWConfigWIFIListener;
import com.drarito.IdReader.ble.listener.gw.GWConnectListener;
import com.drarito.IdReader.ble.listener.gw.GWGatweayLockListener;
import com.drarito.IdReader.ble.listener.gw.GWReadIDCardListener;
import com.drarito.IdReader.ble.listener.gw.GWUnbindGatweayListener;
import com.drarito.IdReader.ble.listener.gw.GWUnbindLockListener;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.ble.utils.CheckCRCUtils;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.http.ErrorCode;
import com.drarito.IdReader.http.LockApiService;
import com.drarito.IdReader.http.LockRetrofitFactory;
import com.drarito.IdReader.http.response.BindGatewayLockResponse;
import com.drarito.IdReader.http.response.QueryIdReadStatusResponse;
import com.drarito.IdReader.http.response.QueryLockStatusResponse;
import com.drarito.IdReader.http.response.SendGatewayCMDResponse;
import com.drarito.IdReader.http.response.UnbindGatewayResponse;
import com.drarito.IdReader.http.response.UnbindLockResponse;
import com.drarito.IdReader.utils.BitmapUtils;
import com.drarito.IdReader.utils.Logger;
import com.drarito.IdReader.utils.ReadCardUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BLEGwManager {

    private static final String TAG = "BLEGwManager";

    //search param
    private static final int SEARCH_DURATION = 3 * 1000;
    /**
     * Passed with SEARCH_DURATION to the search in search(): five rounds of three seconds each.
     */
    private static final int SEARCH_TIMES = 5;
    /**
     * Used only by readIdCardSrv, as the 10 s limit for polling the lock's connect status, not for
     * the BLE connection.
     */
    private static final long CONNECT_TIMOUT = 10 * 1000;

    // connection states passed to the connect status listener
    private static final int STATUS_CONNECTED = 16;
    /**
     * bleConnectStatusListener compares only against STATUS_CONNECTED, so this and any other value
     * count as disconnected.
     */
    private static final int STATUS_UNCONNECTED = 32;

    /**
     * Set true when GATT reports connected or STATUS_CONNECTED is signalled. Cleared by
     * disconnect() and by any other status. connect, reconnect and configWifi check it before
     * doing anything.
     */
    private boolean isConnect;
    /**
     * Written only when GATT reports connected and never cleared here. reconnect reuses it as the
     * target MAC.
     */
    private String curDeviceMacAddress;

    /**
     * Holds the first SearchResult seen for each address; later sightings of the same address
     * don't replace it.
     */
    private final Map<String, SearchResult> devices = new HashMap<>();

    private ConnectionStateListener connectionStateListener;
    private BlufiClient mBlufiClient;

    /**
     * Reset to false when connect starts and set to true by disconnect().
     */
    private static boolean isManualDisconnect;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton. The
     * receive timeout and the listener callbacks of readIdCardSrv run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Non-null only while a frame is being reassembled. It is allocated on a header chunk and
     * dropped on completion, overflow or timeout.
     */
    private ByteBuffer receiveBuf;
    /**
     * Index of the last byte written into receiveBuf, not a count. A frame is complete when it
     * reaches totalPackageLength - 1.
     */
    private int curReceivePosition = 0;
    private int totalDataLength = 0;
    /**
     * Payload length plus four: the head byte, two length bytes and one trailing check byte.
     */
    private int totalPackageLength = 0;
    /**
     * A frame not finished within 2 s of its first chunk is discarded by receiveTimeout.
     */
    private final int RECEIVE_TIMEOUT = 2000;
    /**
     * Payload of the last frame that passed CRC. write() clears it before sending and polls it as
     * the signal that a reply has arrived.
     */
    private byte[] receiveData;
    /**
     * write() waits at most this long, counted from the moment the last chunk was posted.
     */
    private final int SEND_TIMEOUT = 5000;

    /**
     * Scan results with empty SSIDs removed and one entry per SSID. updateWifi replaces the
     * contents, and configWifi searches them for a frequency.
     */
    private static List<ScanResult> mWifiList;
    private static WifiManager mWifiManager;
    private GWConfigWIFIListener gwConfigWIFIListener;
    /**
     * Starts null and becomes 0 once a custom-data post reports success.
     */
    private Integer resultCode = null;
    private static Context mContext;
    private static BluetoothClient bleClient;
    private static BLEGwManager mInstant;
    /**
     * Obtained when GATT reports connected and handed to the connect listener on success.
     */
    private GatewayManager mGatewayManager;


    public GatewayManager getGatewayManager() {
        return mGatewayManager;
    }

    /**
     * Only the first call creates the singleton. It stores that context, fetches the BLE client
     * and Wi-Fi manager, and starts a background Wi-Fi scan. Later calls ignore their context
     * argument and return the same instance.
     */
    public static BLEGwManager getInstance(Context context) {
        if (mInstant == null) {
            mInstant = new BLEGwManager();
            BLEGwManager.mContext = context;
            bleClient = ClientManager.getClient(context);
            mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiList = new ArrayList<>();
            // Runs off the caller's thread. It starts a scan, gives it 1.5 s, then copies whatever
            // results exist into mWifiList through updateWifi.
            new Thread(() -> {
                mWifiManager.startScan();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateWifi();
            }).start();
        }
        return mInstant;
    }


    public String getCurDeviceMacAddress() {
        return curDeviceMacAddress;
    }

    public void search(SearchListener searchListener) {
        // Only devices whose advertised name starts with "VG" are reported.
        search(searchListener, "VG");
    }

    private boolean isSearchIng;

    /**
     * Starting a search cancels one already running. Each matching sighting goes to the listener,
     * so one device can be reported several times. finish() is called when the search stops
     * normally, but not when it is cancelled.
     */
    private void search(SearchListener searchListener, String namePrefix) {
        if (isSearchIng) {
            bleClient.stopSearch();
        }
        isSearchIng = true;
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(SEARCH_DURATION, SEARCH_TIMES).build();
        bleClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                String name = device.getName();
                if (!TextUtils.isEmpty(name) && name.startsWith(namePrefix)) {
                    if (searchListener != null) {
                        searchListener.search(device);
                    }
                    // Keeps the first result per address, so devices ends up with one entry per
                    // gateway.
                    if (!devices.containsKey(device.getAddress())) {
                        devices.put(device.getAddress(), device);
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                if (searchListener != null) searchListener.finish();
                isSearchIng = false;
            }

            @Override
            public void onSearchCanceled() {
                // Clears the flag but skips finish(): a search replaced by a new one never tells
                // its listener it ended.
                isSearchIng = false;
            }
        });
    }

    /**
     * 重新连锁具
     *
     * @param listener 连接后的监听
     */
    public void reconnect(GWConnectListener listener) {
        // Fails with code 17 unless a link is up and a MAC is known. It then disconnects on a pool
        // thread, waits 6 s and connects again to the same MAC.
        if (listener == null)
            throw new RuntimeException("ConnectListener is null!");
        if (!isConnect) {
            listener.fail(17, "未连接");
            return;
        }
        String connectMac = getCurDeviceMacAddress();
        if (TextUtils.isEmpty(connectMac)) {
            listener.fail(17, "未连接过任何锁具，无法重连");
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> {
            // disconnect() clears isConnect at once, which stops the following connect() from
            // rejecting with "already connect!".
            disconnect();
            SystemClock.sleep(6000);
            connect(getCurDeviceMacAddress(), listener);
        });
    }

    /**
     * Written by connect's search callback when the wanted MAC is seen. connect's pool thread
     * polls it to know when to stop waiting.
     */
    private SearchResult foundDevice = null;
    /**
     * Called directly by the GATT and Blufi callbacks in connect. Status 16 marks the link up and
     * anything else marks it down. The raw status is then forwarded to the registered
     * ConnectionStateListener.
     */
    BleConnectStatusListener bleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            if (status == STATUS_CONNECTED) {
                BLEGwManager.this.isConnect = true;
                Logger.i(TAG, "ble connected!!");
            } else {
                BLEGwManager.this.isConnect = false;
                Logger.i(TAG, "ble disconnected!!");
            }
            if (BLEGwManager.this.connectionStateListener != null) {
                BLEGwManager.this.connectionStateListener.connectStateChange(status);
            }
        }
    };

    /**
     * Returns null unless the link is up and connect has found the device.
     */
    public BluetoothDevice getCurConnectBloothDevice() {
        if (isConnect() && this.foundDevice != null) {
            return this.foundDevice.device;
        }
        return null;
    }

    /**
     * Resets reassembly so the next chunk starting with 0xAA opens a new frame. totalDataLength is
     * left alone because each header recomputes it.
     */
    private Runnable receiveTimeout = new Runnable() {
        @Override
        public void run() {
            receiveBuf = null;
            curReceivePosition = 0;
            totalPackageLength = 0;
            Logger.i(TAG, "timeout clear!!");
        }
    };

    /**
     * Fails at once when not connected. Otherwise it sends station-mode credentials, unless the
     * SSID is known to be on 5 GHz. The listener is stored because the final result arrives later,
     * in onPostConfigureParams.
     */
    public void configWifi(String ssid, String password, GWConfigWIFIListener gwConfigWIFIListener) {
        if (!this.isConnect) {
            gwConfigWIFIListener.fail(1, "gateway unconnected!");
            return;
        }
        this.gwConfigWIFIListener = gwConfigWIFIListener;
        BlufiConfigureParams params = new BlufiConfigureParams();
        // Op mode 1 selects station mode in Blufi's numbering, so the gateway joins the given
        // network.
        int opMode = 0b01;
        params.setOpMode(opMode);
        params.setStaSSIDBytes(ssid.getBytes());
        params.setStaPassword(password);

        // Stays -1 when the frequency can't be found. is5GHz(-1) is false, so an unknown network
        // is still configured.
        int frequency = -1;

        String connectionSSID = getConnectionSSID();
        // The phone's own connection is checked first. If the SSID matches, its live frequency is
        // used instead of the scan list.
        if (ssid.equals(connectionSSID)) {
            frequency = getConnectionFrequncy();
        }

        if (frequency == -1) {
            // Takes the first scan entry with a matching SSID; updateWifi already keeps only one
            // entry per SSID.
            for (ScanResult sr : mWifiList) {
                if (ssid.equals(sr.SSID)) {
                    frequency = sr.frequency;
                    break;
                }
            }
        }

        // For example, 5180 MHz falls inside (4900, 5900) and is refused, while 2437 MHz goes on
        // to configure. A refusal is reported through success() with code 1 and a failure message.
        if (is5GHz(frequency)) {
            gwConfigWIFIListener.success(1, "配置失败，设备不支持5G");
        } else {
            mBlufiClient.configure(params);
        }
    }

    /**
     * Keeps the first result for each non-empty SSID; for example, scans [A, B, A] give [A, B].
     * The list is replaced on the main thread only when the stream completes.
     */
    private static void updateWifi() {
        List<ScanResult> recentList = new LinkedList<>();
        Observable.fromIterable(mWifiManager.getScanResults())
                .filter(scanResult -> {
                    // Hidden networks report an empty SSID and are dropped, since they can't be
                    // matched by name.
                    if (TextUtils.isEmpty(scanResult.SSID))
                        return false;
                    boolean found = false;
                    for (ScanResult recent : recentList) {
                        if (recent.SSID.equals(scanResult.SSID)) {
                            found = true;
                            break;
                        }
                    }
                    return !found;
                })
                .doOnNext(recentList::add)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    mWifiList.clear();
                    mWifiList.addAll(recentList);
                })
                .subscribe();
    }

    /**
     * Returns -1 when Wi-Fi is off, when there is no connection info, or below API 21, where
     * WifiInfo.getFrequency is unavailable.
     */
    private int getConnectionFrequncy() {
        if (!mWifiManager.isWifiEnabled()) {
            return -1;
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return -1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return wifiInfo.getFrequency();
        } else {
            return -1;
        }
    }

    /**
     * Open interval in MHz: 2.4 GHz channels and the -1 sentinel both give false.
     */
    private boolean is5GHz(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * Returns null when Wi-Fi is off or no connection info exists. Otherwise it returns the SSID
     * without the double quotes Android adds around UTF-8 names.
     */
    private String getConnectionSSID() {
        if (!mWifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        // For example, "Home" in quotes becomes Home. A lone quote character passes both prefix
        // and suffix tests but fails the length test, so it is kept.
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 开始连接锁具
     *
     * @param macAddress      mac地址
     * @param connectListener 连接后的监听
     */
    public void connect(String macAddress, GWConnectListener connectListener) {
        if (connectListener == null) throw new RuntimeException("ConnectListener is null!");
        if (isConnect) {
            connectListener.fail(1, "already connect!");
            return;
        }
        Logger.i(TAG, "进入connect..");
        ThreadPoolManager.getInstance().execute(() -> {
            isManualDisconnect = false;
            if (isSearchIng) {
                bleClient.stopSearch();
            }
            isSearchIng = true;
            foundDevice = null;
            Logger.i(TAG, "开始搜索..");
            SearchRequest request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(2000, 3).build();
            bleClient.search(request, new SearchResponse() {
                @Override
                public void onSearchStarted() {
                }

                @Override
                public void onDeviceFounded(SearchResult device) {
                    // Scanning stops at the first sighting with the exact MAC; matching is
                    // case-sensitive string equality.
                    if (macAddress.equals(device.getAddress())) {
                        bleClient.stopSearch();
                        foundDevice = device;
                        Logger.i(TAG, "搜到了..");
                    }
                }

                @Override
                public void onSearchStopped() {
                    isSearchIng = false;
                    Logger.i(TAG, "搜索停止..");
                }

                @Override
                public void onSearchCanceled() {
                    isSearchIng = false;
                    Logger.i(TAG, "搜索取消..");
                }
            });

            long startTime = new Date().getTime();
            // Polls every 50 ms for up to 6 s, about the length of the three 2 s search rounds.
            while (foundDevice == null && new Date().getTime() < startTime + 6000) {
                SystemClock.sleep(50);
            }

            // A device never seen within the wait ends the attempt without creating any GATT
            // client.
            if (foundDevice == null) {
                connectListener.fail(1, "搜索失败");
                Logger.i(TAG, "没有搜索到..");
                return;
            }

            Logger.i(TAG, "开始连接..");

            BleConnectOptions options = new BleConnectOptions.Builder()
                    .setConnectRetry(3)   // 连接如果失败重试3次
                    .setConnectTimeout(3000)   // 连接超时3s
                    .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                    .setServiceDiscoverTimeout(3000)  // 发现服务超时3s
                    .build();
            // Closes the previous client so this manager keeps only one Blufi/GATT client open.
            if (mBlufiClient != null) {
                mBlufiClient.close();
                mBlufiClient = null;
            }
            mBlufiClient = new BlufiClient(mContext, foundDevice.device);
            mBlufiClient.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    String devAddr = gatt.getDevice().getAddress();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        switch (newState) {
                            case BluetoothProfile.STATE_CONNECTED:
                                isConnect = true;
                                curDeviceMacAddress = macAddress;
                                // Set before onGattPrepared runs, so the success callback there
                                // passes a non-null manager.
                                mGatewayManager = GatewayManager.getInstant(mContext, BLEGwManager.this);
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                gatt.close();
                                bleConnectStatusListener.onConnectStatusChanged(devAddr, STATUS_UNCONNECTED);
                                connectListener.fail(1, "连接断开");
                                if (mBlufiClient != null) {
                                    mBlufiClient.close();
                                    mBlufiClient = null;
                                }
                                break;
                        }
                    } else {
                        gatt.close();
                        bleConnectStatusListener.onConnectStatusChanged(devAddr, STATUS_UNCONNECTED);
                        connectListener.fail(1, "连接断开");
                    }
                }
            });
            mBlufiClient.setBlufiCallback(new BlufiCallback() {
                @Override
                public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
                    if (service == null) {
                        Logger.i(TAG, "Discover service failed");
                        gatt.disconnect();
                        return;
                    }
                    if (writeChar == null) {
                        Logger.i(TAG, "Get write characteristic failed");
                        gatt.disconnect();
                        return;
                    }
                    if (notifyChar == null) {
                        Logger.i(TAG, "Get notification characteristic failed");
                        gatt.disconnect();
                        return;
                    }
                    int mtu = 512;
                    Logger.i(TAG, "Request MTU " + mtu);
                    boolean requestMtu = gatt.requestMtu(mtu);
                    if (!requestMtu) {
                        Logger.i(TAG, "Request mtu failed");
                        bleConnectStatusListener.onConnectStatusChanged(macAddress, STATUS_UNCONNECTED);
                        connectListener.fail(1, "设置MTU失败");
                    } else {
                        bleConnectStatusListener.onConnectStatusChanged(macAddress, STATUS_CONNECTED);
                        connectListener.success(2, mGatewayManager);
                    }
                }

                @Override
                public void onNegotiateSecurityResult(BlufiClient client, int status) {
                    // STATUS_SUCCESS comes from BlufiCallback.
                    if (status == STATUS_SUCCESS) {
                        Log.i(TAG, "Negotiate security complete");
                    } else {
                        Log.i(TAG, "Negotiate security failed， code=" + status);
                    }
                }

                @Override
                public void onPostConfigureParams(BlufiClient client, int status) {
                    // Completes configWifi: the stored listener hears success(2, ...) or fail(1,
                    // ...) with the Blufi status.
                    if (status == STATUS_SUCCESS) {
                        Log.i(TAG, "Post configure params complete");
                        if (gwConfigWIFIListener != null)
                            gwConfigWIFIListener.success(2, "WIFI配置成功");
                    } else {
                        Log.i(TAG, "Post configure params failed, code=" + status);
                        if (gwConfigWIFIListener != null)
                            gwConfigWIFIListener.fail(1, "WIFI配置失败 " + status);
                    }
                }

                @Override
                public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse
                        response) {
                    if (status == STATUS_SUCCESS) {
                        Log.i(TAG, String.format("Receive device status response:\n%s", response.generateValidInfo()));
                    } else {
                        Log.i(TAG, "Device status response error, code=" + status);
                    }
                }

                @Override
                public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
                    if (status == STATUS_SUCCESS) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("Receive device scan result:\n");
                        for (BlufiScanResult scanResult : results) {
                            msg.append(scanResult.toString()).append("\n");
                        }
                        Logger.i(TAG, msg.toString());
                    } else {
                        Logger.i(TAG, "Device scan result error, code=" + status);
                    }
                }

                @Override
                public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
                    if (status == STATUS_SUCCESS) {
                        Log.i(TAG, String.format("Receive device version: %s", response.getVersionString()));
                    } else {
                        Log.i(TAG, "Device version error, code=" + status);
                    }
                }

                @Override
                public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
                    String dataStr = new String(data);
                    String format = "Post data %s %s";
                    if (status == STATUS_SUCCESS) {
                        Log.i(TAG, String.format(format, dataStr, "complete"));
                        resultCode = 0;
                    } else {
                        Log.i(TAG, String.format(format, dataStr, "failed"));
                    }
                }

                @Override
                public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
                    // Each notification chunk is handed to receive(), which assembles full frames
                    // across chunks.
                    if (status == STATUS_SUCCESS) {
                        Logger.i("HolyReader", "Receive Data = " + byte2HexStr(data));
                        receive(data);
                        Log.i(TAG, String.format("Receive custom data:\n%s", new String(data)));
                    } else {
                        Log.i(TAG, "Receive custom data error, code=" + status);
                    }
                }

                @Override
                public void onError(BlufiClient client, int errCode) {
                    Log.i(TAG, String.format(Locale.ENGLISH, "Receive error code %d", errCode));
                }
            });
            this.mBlufiClient.connect();
        });
    }

    /**
     * 接收硬件信息
     */
    private List<ReceiveNotifyListener> receiveNotifyListenerList = new ArrayList<>();

    /**
     * Ignores a listener that is already registered. Registered listeners get each CRC-valid
     * payload on the thread that delivers Blufi data.
     */
    public void addReceiveNotifyListener(ReceiveNotifyListener listener) {
        if (!receiveNotifyListenerList.contains(listener)) {
            receiveNotifyListenerList.add(listener);
        }
    }

    public void removeReceiveNotifyListener(ReceiveNotifyListener listener) {
        if (receiveNotifyListenerList.contains(listener)) {
            receiveNotifyListenerList.remove(listener);
        }
    }


    /**
     * Two upper-case hex digits per byte, separated by spaces: {0x0A, 0xFF} gives "0A FF". An
     * empty array gives an empty string.
     */
    private static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Rebuilds one framed message from BLE chunks. A chunk starting with 0xAA while idle opens a
     * frame. Later chunks are appended unless they would overrun it. A finished frame is
     * CRC-checked, its payload goes to the listeners and receiveData, and the state resets.
     */
    private void receive(byte[] data) {
        try {
            Logger.i(TAG, byte2HexStr(data));
            // A header needs at least 4 bytes. Chunks that arrive while a frame is open are
            // treated as continuations even if they start with 0xAA.
            if (receiveBuf == null && data.length >= 4 && data[0] == (byte) 0xAA) {
                if (data[1] == 0) {
                    // For example, header AA 00 10 gives 16 payload bytes, a 20-byte package and a
                    // 20-byte buffer.
                    totalDataLength = (data[2] & 0xFF);
                } else {
                    totalDataLength = (data[1]) * 256 + (data[2] & 0xFF);
                }
                totalPackageLength = totalDataLength + 4;

                receiveBuf = ByteBuffer.allocate(totalPackageLength);
                receiveBuf.put(data);

                // A 20-byte first chunk puts the position at 19, which is totalPackageLength - 1,
                // so the frame finishes in this same call.
                curReceivePosition = data.length - 1;

                // Bounds the wait for the rest of the frame; each exit path below removes this
                // callback.
                mHandler.postDelayed(receiveTimeout, RECEIVE_TIMEOUT);
                Logger.i(TAG, "first frame: ");
                Logger.i(TAG, "recv data len= " + data.length);
            } else if (!(data.length > 0 && receiveBuf != null && curReceivePosition < totalPackageLength)) {
                Logger.i(TAG, "receive bad data!!");
            } else if (curReceivePosition + data.length > totalPackageLength - 1) {
                Logger.i(TAG, "overflow  clear!!");
                mHandler.removeCallbacks(receiveTimeout);
                receiveBuf = null;
                curReceivePosition = 0;
                totalPackageLength = 0;
                return;
            } else {
                receiveBuf.put(data);
                curReceivePosition = curReceivePosition + data.length;
                Logger.i(TAG, "recv data len=" + data.length);
            }
            if (receiveBuf != null && curReceivePosition >= totalPackageLength - 1) {
                byte[] fullData = receiveBuf.array();

                // The check covers the buffer from index 1, passing fullData.length - 2 as the
                // length, so the head byte and the final byte are left out of the range.
                boolean isCheckCrc = CheckCRCUtils.checkCrc(fullData, 1, fullData.length - 2);
                if (isCheckCrc) {
                    Logger.i(TAG, "check crc success!");
                    mHandler.removeCallbacks(receiveTimeout);
                    // Strips the head, the two length bytes and the trailing check byte.
                    byte[] payload = new byte[fullData.length - 4];
                    System.arraycopy(fullData, 3, payload, 0, payload.length);

                    for (ReceiveNotifyListener listener : receiveNotifyListenerList) {

                        listener.receive(payload);
                    }

                    // Setting this releases write(), which polls it. A frame that fails CRC leaves
                    // it null, so write() waits until SEND_TIMEOUT.
                    receiveData = payload;
                } else {
                    Logger.i(TAG, "check crc fail!");
                    mHandler.removeCallbacks(receiveTimeout);
                }

                receiveBuf = null;
                curReceivePosition = 0;
                totalPackageLength = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Marks the link down at once without waiting for the GATT callback. It doesn't notify
     * connectionStateListener itself.
     */
    public void disconnect() {
        if (mBlufiClient != null) {
            mBlufiClient.requestCloseConnection();
        }
        isConnect = false;
        isManualDisconnect = true;
    }

    public void setConnectionStateListener(ConnectionStateListener connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }

    /**
     * Encrypts, frames and sends the data, then blocks the calling thread for up to SEND_TIMEOUT.
     * Returns the decrypted reply, or null on timeout.
     */
    public byte[] sendData(byte[] data) {
        byte[] encryptData = ReadCardUtils.dataTeaEncrypt(data);
        Logger.i(TAG, "加密前:" + ByteUtils.byteToString(data));
        Logger.i(TAG, "加密后:" + ByteUtils.byteToString(encryptData));
        byte[] parseData = parseBytes(encryptData);
        return write(parseData);
    }

    /**
     * Builds head, high length byte, low length byte, data, check value. For example, 300 bytes
     * gives 300 / 256 = 1 and 300 - 256 = 44, so the length bytes are 01 2C in a 304-byte frame.
     * Up to 255 bytes, the high byte is 00.
     */
    private byte[] parseBytes(byte[] data) {
        int totalSize = data.length + 4;
        int dataLen = data.length;

        ByteBuffer sendBuf = ByteBuffer.allocate(totalSize);
        sendBuf.put(AppParams.PACKET_HEAD);

        if (dataLen <= 0xFF) {
            sendBuf.put((byte) 0x00);
            sendBuf.put((byte) dataLen);
        } else {
            int dataLenHigh = dataLen / 256;
            int dataLenLow = dataLen - dataLenHigh * 256;
            sendBuf.put((byte) dataLenHigh);
            sendBuf.put((byte) dataLenLow);
        }
        sendBuf.put(data);
        // array() returns the buffer's backing array rather than a copy, so the check value is
        // computed over the bytes already written.
        byte[] crcArr = sendBuf.array();
        // Starts at index 1, skipping the head, and spans the two length bytes plus the data.
        sendBuf.put(CheckCRCUtils.calcCrc(crcArr, 1, dataLen + 2));

        Logger.i(TAG, "Send Data = " + byte2HexStr(sendBuf.array()));
        Logger.i("HolyReader", "Send Data = " + byte2HexStr(sendBuf.array()));
        return sendBuf.array();
    }

    private long sendTime = 0;

    /**
     * Clears receiveData so an older reply can't be mistaken for this one. It then posts the frame
     * in chunks and polls every 1 ms for a new payload. The reply is trimmed and decrypted before
     * being returned.
     */
    private byte[] write(byte[] data) {
        receiveData = null;
        int MAX_PAYLOAD = 244;
        int offset = 0;
        while (offset < data.length) {
            int endPos = 0;
            // The deadline is reset for each chunk, so the 5 s wait counts from the last chunk
            // posted.
            sendTime = new Date().getTime();
            // End indexes are inclusive. A 600-byte frame goes out as bytes 0–243, 244–487 and
            // 488–599.
            if (offset + MAX_PAYLOAD >= data.length) {
                endPos = data.length - 1;
                mBlufiClient.postCustomData(ByteUtils.getBytes(data, offset, endPos));
                Logger.i(TAG, "send part ok! " + offset);
                break;
            } else {
                endPos = offset + MAX_PAYLOAD - 1;
                mBlufiClient.postCustomData(ByteUtils.getBytes(data, offset, endPos));
                Logger.i(TAG, "send part ok! " + offset);
            }
            offset = endPos + 1;
        }
        while (receiveData == null && sendTime + SEND_TIMEOUT > new Date().getTime()) {
            SystemClock.sleep(1);
        }
        // Returns null once the deadline has passed, even if the reply landed exactly at that
        // moment.
        if (sendTime + SEND_TIMEOUT <= new Date().getTime()) {
            return null;
        }

        Logger.i(TAG, "over");
        Logger.i(TAG, "receive data -> " + ByteUtils.byteToString(receiveData));
        // Drops the first three and the last byte of the stored payload, then decrypts what
        // remains.
        byte[] receiveData2 = new byte[receiveData.length - 4];
        System.arraycopy(receiveData, 3, receiveData2, 0, receiveData2.length);
        Logger.i(TAG, "receive data2 -> " + ByteUtils.byteToString(receiveData2));
        byte[] decryptData = ReadCardUtils.dataTeaDeEncrypt(receiveData2);
        Logger.i(TAG, "receive decrypt -> " + ByteUtils.byteToString(decryptData));
        return decryptData;
    }

    /**
     * Set true when a read starts. Every polling loop in readIdCardSrv returns "已取消" once it sees
     * this false.
     */
    private boolean isIdCardRunning = false;

    /**
     * Works in three server phases on a pool thread. It polls until the lock reports connected,
     * sends gateway command 3, then polls the read status. Every outcome reaches the listener
     * through mHandler.post, including cancellation, busy, network and timeout failures.
     */
    public void readIdCardSrv(String lockId, GWReadIDCardListener listener) {
        ThreadPoolManager.getInstance().execute(() -> {
            isIdCardRunning = true;
            Logger.i(TAG, "开始读取身份证...");

            Integer lockConnectStatus = 0;
            long checkTime = System.currentTimeMillis();
            // Status 1 moves on and status 2 fails as busy. Any other value is retried for up to
            // 10 s.
            while (lockConnectStatus == 0 && checkTime + CONNECT_TIMOUT > System.currentTimeMillis()) {
                if (!isIdCardRunning) {
                    Logger.i(TAG, "取消...");
                    mHandler.post(() -> listener.fail(1, "已取消"));
                    return;
                }
                try {
                    Response<QueryLockStatusResponse> queryLockStatusResponse = lockApiService.queryLockStatus(lockId).execute();
                    if (queryLockStatusResponse.body() == null || !"0000".equals(queryLockStatusResponse.body().getCode())) {
                        // A null body or a code other than "0000" is retried straight away, with
                        // no pause.
                        lockConnectStatus = 0;
                    } else {
                        if (queryLockStatusResponse.body().getData() == null
                                || queryLockStatusResponse.body().getData().getLock_connect_status() == null) {
                            lockConnectStatus = 0;
                            continue;
                        }
                        lockConnectStatus = queryLockStatusResponse.body().getData().getLock_connect_status();
                        if (lockConnectStatus == 1) {
                            Logger.i(TAG, "锁具连接状态->已连接");
                            break;
                        } else if (lockConnectStatus == 2) {
                            mHandler.post(() -> listener.fail(1, "网关繁忙"));
                            Logger.i(TAG, "锁具连接状态->网关忙");
                            return;
                        } else {
                            // Waits 1 s only in this case, where the server reported the lock as
                            // not yet connected.
                            SystemClock.sleep(1000);
                            Logger.i(TAG, "锁具连接状态->未连接");
                            continue;
                        }
                    }
                } catch (IOException e) {
                    mHandler.post(() -> listener.fail(1, "锁具连接失败，网络错误"));
                    Logger.i(TAG, "锁具连接状态->网络错误");
                    return;
                }
            }
            // Reached on timeout, so any status other than 1 still counts as failure.
            if (lockConnectStatus != 1) {
                Logger.i(TAG, "锁具连接状态->连接失败");
                mHandler.post(() -> listener.fail(1, "锁具连接失败"));
                return;
            }

            Logger.i(TAG, "发送CMD...");
            try {
                Response<SendGatewayCMDResponse> sendGatewayCMDResponse = lockApiService.sendGatewayCmd(lockId, 3).execute();
                if (sendGatewayCMDResponse.body() == null) {
                    Logger.i(TAG, "下发失败，服务端错误");
                    mHandler.post(() -> listener.fail(1, "服务端错误"));
                    return;
                }
                if (!"0000".equals(sendGatewayCMDResponse.body().getCode())) {
                    Logger.i(TAG, "下发失败..." + ErrorCode.getMsgByCode(sendGatewayCMDResponse.body().getCode()));
                    mHandler.post(() -> listener.fail(1, ErrorCode.getMsgByCode(sendGatewayCMDResponse.body().getCode())));
                    return;
                }
                // The command counts as delivered only when the server returns code "0000" and
                // result 1.
                if (sendGatewayCMDResponse.body().getResult() != 1) {
                    Logger.i(TAG, "下发失败..." + sendGatewayCMDResponse.body().getMsg());
                    mHandler.post(() -> listener.fail(1, sendGatewayCMDResponse.body().getMsg()));
                    return;
                } else {
                    Logger.i(TAG, "下发成功...");
                }
            } catch (IOException e) {
                Logger.i(TAG, "下发失败，网络错误");
                mHandler.post(() -> listener.fail(1, "网络错误"));
                return;
            }

            if (!isIdCardRunning) {
                Logger.i(TAG, "取消...");
                mHandler.post(() -> listener.fail(1, "已取消"));
                return;
            }
            // Starting at 2 ("reading") makes the loop run at least once.
            Integer readStatus = 2;
            checkTime = System.currentTimeMillis();
            Logger.i(TAG, "查询读取状态....");
            // Polls once a second for up to 30 s. Status 1 builds the IdCard, with the portrait
            // decoded from base64, and succeeds. Any status other than 1 or 2 leaves the loop and
            // fails.
            while (readStatus == 2 && checkTime + 30 * 1000 > System.currentTimeMillis()) {
                if (!isIdCardRunning) {
                    Logger.i(TAG, "取消...");
                    mHandler.post(() -> listener.fail(1, "已取消"));
                    return;
                }
                try {
                    Response<QueryIdReadStatusResponse> queryIdReadStatusResponse = lockApiService.queryIdreadStatus(lockId).execute();
                    if (queryIdReadStatusResponse.body() == null || !"0000".equals(queryIdReadStatusResponse.body().getCode())) {
                        Logger.i(TAG, "读取失败...");
                        mHandler.post(() -> listener.fail(1, "读取失败，服务端错误"));
                        return;
                    }
                    if (queryIdReadStatusResponse.body().getData() == null || queryIdReadStatusResponse.body().getData().getRead_status() == null) {
                        Logger.i(TAG, "读取失败...");
                        mHandler.post(() -> listener.fail(1, "读取失败，数据错误"));
                        return;
                    }
                    readStatus = queryIdReadStatusResponse.body().getData().getRead_status();
                    if (readStatus == 1) {
                        Logger.i(TAG, "读取成功...");
                        QueryIdReadStatusResponse.DataDTO.IdcardDTO idcard = queryIdReadStatusResponse.body().getData().getIdcard();
                        IdCard idc = new IdCard();
                        idc.setName(idcard.getName());
                        idc.setGender(idcard.getGender());
                        idc.setEthnic(idcard.getEthnic());
                        idc.setBirthday(idcard.getBirthday());
                        idc.setAddress(idcard.getAddress());
                        idc.setNumber(idcard.getNumber());
                        idc.setIssuing(idcard.getIssuing());
                        idc.setIssuingDate(idcard.getIssuingDate());
                        idc.setExpiryDate(idcard.getExpiryDate());
                        idc.setDn(idcard.getDn());
                        idc.setPortrait(BitmapUtils.base64ToBitmap(idcard.getPortrait()));
                        mHandler.post(() -> listener.success(2, idc));
                        return;
                    } else if (readStatus == 2) {
                        Logger.i(TAG, "读取中...");
                        SystemClock.sleep(1000);
                        continue;
                    }
                } catch (IOException e) {
                    Logger.i(TAG, "读取失败...");
                    mHandler.post(() -> listener.fail(1, "读取失败，网络错误"));
                    return;
                }
            }
            Logger.i(TAG, "读取失败...结束");
            mHandler.post(() -> listener.fail(1, "读取失败"));
        });
    }

    /**
     * Sends the request asynchronously through Retrofit, passing lockId first and then gwId.
     * Success needs a body, code "0000" and result ≥ 1. A failing code is turned into a message by
     * ErrorCode, and a transport error reports "网络错误".
     */
    public void bindGatewayLock(String gwId, String lockId, GWGatweayLockListener gwGatweayLockListener) {
        Call<BindGatewayLockResponse> bindGatewayLockResponseCall = lockApiService.bindGatwayLock(lockId, gwId);
        bindGatewayLockResponseCall.enqueue(new Callback<BindGatewayLockResponse>() {
            @Override
            public void onResponse(Call<BindGatewayLockResponse> call, Response<BindGatewayLockResponse> response) {
                if (response.body() == null) {
                    gwGatweayLockListener.fail(1, "服务端错误");
                } else if (!"0000".equals(response.body().getCode())) {
                    gwGatweayLockListener.fail(1, ErrorCode.getMsgByCode(response.body().getCode()));
                } else {
                    if (response.body().getResult() >= 1) {
                        gwGatweayLockListener.success(2, response.body().getMsg());
                    } else {
                        gwGatweayLockListener.fail(1, response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<BindGatewayLockResponse> call, Throwable t) {
                gwGatweayLockListener.fail(1, "网络错误");
            }
        });
    }

    /**
     * Same checks as bindGatewayLock: body present, code "0000" and result ≥ 1 mean success.
     */
    public void unbindGateway(String gwId, GWUnbindGatweayListener gwUnbindGatweayListener) {
        Call<UnbindGatewayResponse> unbindGatewayResponseCall = lockApiService.unbindGateway(gwId);
        unbindGatewayResponseCall.enqueue(new Callback<UnbindGatewayResponse>() {
            @Override
            public void onResponse(Call<UnbindGatewayResponse> call, Response<UnbindGatewayResponse> response) {
                if (response.body() == null) {
                    gwUnbindGatweayListener.fail(1, "服务端错误");
                } else if (!"0000".equals(response.body().getCode())) {
                    gwUnbindGatweayListener.fail(1, ErrorCode.getMsgByCode(response.body().getCode()));
                } else {
                    if (response.body().getResult() >= 1) {
                        gwUnbindGatweayListener.success(2, response.body().getMsg());
                    } else {
                        gwUnbindGatweayListener.fail(1, response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<UnbindGatewayResponse> call, Throwable t) {
                gwUnbindGatweayListener.fail(1, "网络错误");
            }
        });
    }

    /**
     * Same success rule as the other unbind call, applied to a single lock ID.
     */
    public void unbindLock(String lockId, GWUnbindLockListener gwUnbindLockListener) {
        Call<UnbindLockResponse> unbindLockResponseCall = lockApiService.unbindLock(lockId);
        unbindLockResponseCall.enqueue(new Callback<UnbindLockResponse>() {
            @Override
            public void onResponse(Call<UnbindLockResponse> call, Response<UnbindLockResponse> response) {
                if (response.body() == null) {
                    gwUnbindLockListener.fail(1, "服务端错误");
                } else if (!"0000".equals(response.body().getCode())) {
                    gwUnbindLockListener.fail(1, ErrorCode.getMsgByCode(response.body().getCode()));
                } else {
                    if (response.body().getResult() >= 1) {
                        gwUnbindLockListener.success(2, response.body().getMsg());
                    } else {
                        gwUnbindLockListener.fail(1, response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<UnbindLockResponse> call, Throwable t) {
                gwUnbindLockListener.fail(1, "网络错误");
            }
        });
    }

    /**
     * Created once per instance from the shared Retrofit factory. It serves readIdCardSrv and the
     * bind and unbind calls.
     */
    public LockApiService lockApiService = LockRetrofitFactory.getINSTANCE().create(LockApiService.class);

}
