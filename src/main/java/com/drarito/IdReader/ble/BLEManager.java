/*
 * Manages one BLE link to a device, covering scanning, connecting, framed sending and reassembly
 * of notification chunks. A single shared instance holds the connection flag, the current MAC, the
 * receive buffer and the listeners. connect runs a short scan for the MAC, connects, requests a
 * larger MTU and enables notifications, and only then reports success. After that, write can be
 * used: it wraps the payload with parseBytes and sends it through the synchronized chunk writer.
 * Incoming chunks go to receive, which rebuilds a frame starting with 0xAA, checks its CRC and
 * passes the payload to every ReceiveNotifyListener.
 */
package com.drarito.IdReader.ble;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.inuker.bluetooth.library.BluetoothClient;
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
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.ble.listener.ConnectionStateListener;
import com.drarito.IdReader.ble.listener.ReceiveNotifyListener;
import com.drarito.IdReader.ble.listener.SearchListener;
import com.drarito.IdReader.ble.listener.WriteDataListener;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.ble.utils.CheckCRCUtils;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.utils.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BLEManager {
    private static final String TAG = "BLEManager";

    private static final int SEARCH_TIMES = 5;                      // 搜索次数
    private static final int SEARCH_DURATION = 3000;                // 搜索时间

    //表示是否是主动断开连接
    private static boolean isManualDisconnect = false;

    /**
     * Keyed by address, it holds the first SearchResult seen for each device that passed the name
     * filter in search.
     */
    private Map<String, SearchResult> devices = new HashMap<>();
    private Handler mHandler = new Handler();
    private boolean isConnect;                                  //是否是连接状态标识

    private static final long CONNECT_TIMOUT = 10000;
    private ByteBuffer receiveBuf;                                //存储分包数据
    private int curReceivePosition = 0;                         //当前接收位置
    private int totalDataLength = 0;                            //总数据长度
    private int totalPackageLength = 0;                         //总包长度

    private final int RECEIVE_TIMEOUT = 2000;
    private final int SEND_TIMEOUT = 5000;

    /**
     * Set by a chunk's write callback and polled by the synchronized write loop; null means no
     * callback has arrived yet.
     */
    private Integer resultCode = null;
    /**
     * Start time of the current chunk's wait; the loop gives up SEND_TIMEOUT ms after it.
     */
    private long sendTime = 0L;
    private List<ReceiveNotifyListener> receiveNotifyListenerList = new ArrayList<>();
    private LockManager mLockManager;


    private static BLEManager mInstance;
    private static BluetoothClient bleClient;                   //蓝牙客户端
    private static Context mContext;

    public LockManager getLockManager() {
        return this.mLockManager;
    }

    /**
     * Only the first call creates the instance and keeps its context and client; later calls
     * return that instance whatever context they pass.
     */
    public static BLEManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BLEManager();
            mContext = context;
            bleClient = ClientManager.getClient(context);
        }
        return mInstance;
    }

    private String curDeviceMacAddress;                         //记录当前连接的mac地址

    //获取连接的mac地址
    public String getCurDeviceMacAddress() {
        return curDeviceMacAddress;
    }

    private ConnectionStateListener connectionStateListener;

    private boolean isConnecting = false;                         //是否已经是有点连接

    private boolean isSearchIng = false;                        //是否正在搜索中

    //搜索设备
    public void search(SearchListener searchListener) {
        // A running scan is stopped before the new one starts, so two scans don't overlap.
        if (isSearchIng) {
            bleClient.stopSearch();
        }
        isSearchIng = true;
        // Scans for BLE devices in SEARCH_TIMES rounds of SEARCH_DURATION ms, so 5 rounds of 3000
        // ms.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(SEARCH_DURATION, SEARCH_TIMES)
                .build();

        bleClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // Only named devices whose name starts with "VL" pass. Each pass reaches the
                // listener, even repeats of the same address, while devices keeps only the first
                // result per address.
                if (TextUtils.isEmpty(device.getName())) {
                    return;
                }
                if (!device.getName().startsWith("VL")) {
                    return;
                }
                if (searchListener != null) {
                    searchListener.search(device);
                }
                if (!devices.containsKey(device.getAddress())) {
                    devices.put(device.getAddress(), device);
                }
            }

            @Override
            public void onSearchStopped() {
                if (searchListener != null) {
                    searchListener.finish();
                }
                isSearchIng = false;
            }

            @Override
            public void onSearchCanceled() {
                // A cancelled scan clears the flag but does not call finish on the listener.
                isSearchIng = false;

            }
        });
    }

    //重连接ble设备
    public void reconnect(ConnectListener connectListener) {
        // The listener is required, and both early failures report code 17 through it.
        if (connectListener == null) {
            throw new RuntimeException("ConnectListener is null!");
        }
        // isConnect gates reconnecting, so a link that already dropped on its own fails here
        // rather than being rebuilt.
        if (!isConnect) {
            connectListener.fail(17, "未连接");
            return;
        }
        if (TextUtils.isEmpty(getCurDeviceMacAddress())) {
            connectListener.fail(17, "未连接过任何锁具，无法重连");
            return;
        }
        // 准备重连
        ThreadPoolManager.getInstance().execute(() -> {
            // On a pool thread, disconnect clears isConnect so the later connect is not refused as
            // already connected, and the device gets 6 seconds before the new scan starts.
            disconnect();
            SystemClock.sleep(6000);
            connect(getCurDeviceMacAddress(), connectListener);
        });
    }

    /**
     * Written by the scan callback in connect and polled by the waiting loop there; it stays null
     * until the target MAC is seen.
     */
    private SearchResult foundDevice = null;

    //连接设备
    public void connect(final String macAddress, ConnectListener connectListener) {
        if (connectListener == null) {
            throw new RuntimeException("ConnectListener is null!");
        }
        if (isConnect) {
            connectListener.fail(1, "already connect!");
            return;
        }

        Logger.i(TAG, "进入connect..");

        ThreadPoolManager.getInstance().execute(() -> {

            isManualDisconnect = false;

            // Any scan started by search is stopped so the connect scan can run.
            if (isSearchIng) {
                bleClient.stopSearch();
            }
            isSearchIng = true;


            foundDevice = null;
            Logger.i(TAG, "开始搜索..");
            // A short scan of 3 rounds of 2000 ms; the callback stops it as soon as the target MAC
            // appears.
            SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(2000, 3).build();
            bleClient.search(request, new SearchResponse() {
                @Override
                public void onSearchStarted() {
                }

                @Override
                public void onDeviceFounded(SearchResult device) {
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

            //等待搜索的结果，最大6秒，超过6秒没有搜到判断为搜索失败
            long st = new Date().getTime();
            // Polls every 50 ms. For example, a device found after 1.2 s ends the wait at the next
            // poll, while no match within 6000 ms fails with code 1 before any connect attempt.
            while (foundDevice == null && new Date().getTime() < st + 6000) {
                SystemClock.sleep(50);
            }
            if (foundDevice == null) {
                connectListener.fail(1, "搜索失败");
                Logger.i(TAG, "没有搜索到..");
                return;
            }

            Logger.i(TAG, "开始连接..");
            // Allows up to 3 connect attempts and 3 service discovery attempts, with 3000 ms for
            // each.
            BleConnectOptions options = new BleConnectOptions.Builder()
                    .setConnectRetry(3)
                    .setConnectTimeout(3000)
                    .setServiceDiscoverRetry(3)
                    .setServiceDiscoverTimeout(3000)
                    .build();

            //连接
            ClientManager.getClient(mContext).connect(macAddress, options, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    if (code == 0) {
                        // Once the link is up, a 512-byte MTU is requested; its result is only
                        // logged, and notifications are enabled either way.
                        ClientManager.getClient(mContext).requestMtu(macAddress, 512, new BleMtuResponse() {
                            @Override
                            public void onResponse(int code, Integer data) {
                                if (code == 0) {
                                    Logger.i(TAG, "request mtu ok!!  mtu=" + data);
                                } else {
                                    Logger.i(TAG, "request mtu fail!!  mtu=" + data);
                                }
                                Logger.i(TAG, "enable notify ing...");
                                ClientManager.getClient(mContext)
                                        .notify(macAddress, AppParams.SERVICE_CHARACTERISTIC_CONFIG, AppParams.CLIENT_CHARACTERISTIC_NOTIFY_CONFIG, new BleNotifyResponse() {
                                            @Override
                                            public void onNotify(UUID service, UUID character, byte[] value) {
                                                Logger.i("HolyReader", "Receive Data = " + BLEManager.byte2HexStr(value));
                                                // Every notification chunk goes to receive for
                                                // reassembly.
                                                receive(value);
                                            }

                                            @Override
                                            public void onResponse(int code) {
                                                if (code == 0) {
                                                    Logger.i(TAG, "enable success..");
                                                    // The connection counts as ready only once
                                                    // notifications are on. So isConnect, the MAC, the
                                                    // lock manager and the status listener are all set
                                                    // here, before success reports code 2.
                                                    isConnect = true;
                                                    curDeviceMacAddress = macAddress;
                                                    mLockManager = LockManager.getInstant(mContext, BLEManager.this);
                                                    ClientManager.getClient(mContext).registerConnectStatusListener(macAddress, bleConnectStatusListener);
                                                    connectListener.success(2, mLockManager);
                                                } else {
                                                    Logger.i(TAG, "enable fail..");
                                                    connectListener.fail(1, "notify启用失败 " + code);
                                                    // A failed notify enable drops the link, so it isn't
                                                    // left up without notifications.
                                                    ClientManager.getClient(mContext).disconnect(macAddress);
                                                }

                                            }
                                        });
                            }
                        });
                    } else {
                        connectListener.fail(1, "连接失败");
                    }
                }
            });
        });
    }

    //添加返回数据的监听器
    public void addReceiveNotifyListener(ReceiveNotifyListener receiveNotifyListener) {
        // Adding the same listener twice has no effect; every registered listener gets each
        // payload, in the order they were added.
        if (!receiveNotifyListenerList.contains(receiveNotifyListener)) {
            receiveNotifyListenerList.add(receiveNotifyListener);
        }
    }

    //删除返回数据的监听器
    public void removeReceiveNotifyListener(ReceiveNotifyListener receiveNotifyListener) {
        if (receiveNotifyListenerList.contains(receiveNotifyListener)) {
            receiveNotifyListenerList.remove(receiveNotifyListener);
        }
    }

    //byte转换为字符串
    private static String byte2HexStr(byte[] b) {
        // Each byte becomes two uppercase hex digits separated by spaces, e.g. {0x0A, 0xFF} gives
        // "0A FF".
        StringBuilder stringBuilder = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            String stmp = Integer.toHexString(b[n] & 0xFF);
            stringBuilder.append(((stmp.length() == 1) ? "0" + stmp : stmp)).append(" ");
        }
        return stringBuilder.toString().toUpperCase().trim();
    }

    //接收数据
    private void receive(byte[] data) {
        try {
            // 打印日志
            Logger.i(TAG, byte2HexStr(data));
            // A chunk starts a frame only when no frame is in progress, it has at least 4 bytes
            // and it begins with 0xAA. Header bytes 1 and 2 give the payload length, high byte
            // first.
            if (receiveBuf == null && data.length >= 4 && data[0] == (byte) 0xAA) {
                // 第一包，构建buf, 预设总长度，并且写入data
                if (data[1] == 0) {
                    // 长度小于等于255
                    totalDataLength = data[2] & 0xFF;
                } else {
                    // For example, bytes 01 2C give 256 + 44 = 300 payload bytes.
                    totalDataLength = (data[1] & 0xFF) * 256 + (data[2] & 0xFF);
                }
                // The frame adds 4 bytes to the payload: the head byte, two length bytes and a
                // trailing CRC byte. For example, a 10-byte payload gives a 14-byte buffer.
                totalPackageLength = totalDataLength + 4;
                receiveBuf = ByteBuffer.allocate(totalPackageLength);
                receiveBuf.put(data);
                // curReceivePosition is the index of the last byte written, so a 10-byte first
                // chunk leaves it at 9.
                curReceivePosition = data.length - 1;

                // 设置超时定时器
                mHandler.postDelayed(receiveTimeout, RECEIVE_TIMEOUT);

                Logger.i(TAG, "first frame: ");
                Logger.i(TAG, "recv data len= " + data.length);
            } else {
                // 第二包需要校验data.length > 0
                if (data.length > 0 && receiveBuf != null && curReceivePosition < totalPackageLength) {
                    // 判断是否超出范围 totalPackageLength为实际长度，curReceivePosition从0开始计算
                    if (curReceivePosition + data.length > totalPackageLength - 1) {
                        // 长度已经超出范围，说明是废数据
                        Logger.i(TAG, "overflow  clear!!");
                        mHandler.removeCallbacks(receiveTimeout);
                        receiveBuf = null;
                        curReceivePosition = 0;
                        totalPackageLength = 0;
                        return;
                    }
                    // 正常数据，写入缓存
                    receiveBuf.put(data);
                    // Example: total 14 and position 9 after the first chunk. A 4-byte chunk moves
                    // the position to 13 and completes the frame, while a 5-byte chunk (9 + 5 >
                    // 13) would have discarded the buffer.
                    curReceivePosition = curReceivePosition + data.length;
                    Logger.i(TAG, "recv data len=" + data.length);
                } else {
                    // Chunks that arrive with no frame in progress, such as a lead byte other than
                    // 0xAA, are logged and dropped.
                    Logger.i(TAG, "receive bad data!!");
                }
            }

            // 不为null且curReceivePositon为最后一个数据的地址，则认为是结束包
            if (receiveBuf != null && curReceivePosition >= totalPackageLength - 1) {
                // 进行CRC校验
                // 组成CRC校验数组
                byte[] src = receiveBuf.array();
                // Checks the same range that calcCrc covers in parseBytes: it starts at index 1
                // and spans the two length bytes and the payload, which is src.length - 2 bytes.
                boolean crcState = CheckCRCUtils.checkCrc(src, 1, src.length - 2);

                if (crcState) {
                    Logger.i(TAG, "check crc success!");
                    // CRC校验成功

                    mHandler.removeCallbacks(receiveTimeout);

                    // The payload sits between the 3-byte header and the trailing CRC byte, so a
                    // 14-byte frame yields bytes 3 to 12.
                    byte[] dst = new byte[src.length - 4];
                    System.arraycopy(src, 3, dst, 0, dst.length);

                    // 发布结果
                    for (ReceiveNotifyListener l : receiveNotifyListenerList) {
                        l.receive(dst);
                    }
                } else {
                    Logger.i(TAG, "check crc fail!");
                    // A frame with a bad CRC is dropped and no listener is called; the buffer is
                    // reset below either way.
                    mHandler.removeCallbacks(receiveTimeout);
                }

                // 清除缓存
                receiveBuf = null;
                curReceivePosition = 0;
                totalPackageLength = 0;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // 接收超时
    private Runnable receiveTimeout = new Runnable() {
        // Runs on mHandler RECEIVE_TIMEOUT ms after a first chunk, unless completion or an
        // overflow removed it first.
        @Override
        public void run() {
            // 清除缓存
            receiveBuf = null;
            curReceivePosition = 0;
            totalPackageLength = 0;
            Logger.i(TAG, "timeout clear!!");
        }
    };


    //连接状态监测
    BleConnectStatusListener bleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // 16 表示已连接
            if (status == 16) {
                // isConnect follows the library's status here, so a drop reported here makes write
                // fail and reconnect refuse until connect runs again.
                isConnect = true;
                Logger.i(TAG, "ble connected!!");
            } else {
                isConnect = false;
                Logger.i(TAG, "ble disconnected!!");
            }

            //通知connectStateListener的调用者状态改变
            if (connectionStateListener != null) {
                // The raw status code is passed on unchanged.
                connectionStateListener.connectStateChange(status);
            }
        }
    };

    //直接获取当前连接状态
    public boolean isConnect() {
        return isConnect;
    }

    //主动断开ble连接
    public void disconnect() {
        // Uses the stored MAC, which is kept after disconnecting so reconnect can use it again.
        ClientManager.getClient(mContext).disconnect(getCurDeviceMacAddress());
        // The status listener stays registered for one more second, so a status change reported
        // within that second still updates isConnect and reaches connectionStateListener.
        mHandler.postDelayed(() -> ClientManager.getClient(mContext).unregisterConnectStatusListener(getCurDeviceMacAddress(), bleConnectStatusListener), 1000);
        isConnect = false;
        isManualDisconnect = true;

    }

    //注册连接状态监听器
    public void setConnectionStateListener(ConnectionStateListener connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }


    //发送数据
    public void write(UUID uuid, byte[] data, WriteDataListener writeDataListener) {
        // The listener is required; when not connected, the call fails with code 1 and nothing is
        // sent.
        if (writeDataListener == null) {
            throw new RuntimeException("writeDataListener is null!");
        }
        if (!isConnect) {
            writeDataListener.fail(1, "please connect first!");
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // On a pool thread, parseBytes frames the payload and the synchronized chunk
                // writer sends it; only code 0 counts as success.
                write(uuid, parseBytes(data), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code == 0) {
                            writeDataListener.success(code, null);
                        } else {
                            writeDataListener.fail(code, "send fail!");
                        }
                    }
                });
            }
        });
    }

    private byte[] parseBytes(byte[] data) {
        // The frame is the head byte, two length bytes, the payload and one CRC byte, so n + 4
        // bytes.
        int totalLength = data.length + 4;
        int dataLen = data.length;
        ByteBuffer sendData = ByteBuffer.allocate(totalLength);

        // 设置包头
        sendData.put(AppParams.PACKET_HEAD);

        // 设置包长度
        if (dataLen <= 255) {
            sendData.put((byte) 0x00);
            sendData.put((byte) dataLen);
        } else {
            int i = dataLen / 256;
            sendData.put((byte) i);
            sendData.put((byte) (dataLen - 256 * i));
        }

        // 设置Data数据
        sendData.put(data);

        // 计算CRC数据
        byte crcContent[] = sendData.array();

        // 设置CRC数据 datalen + 2
        sendData.put(CheckCRCUtils.calcCrc(crcContent, 1, dataLen + 2));
        Logger.i(TAG, "Send Data = " + BLEManager.byte2HexStr(sendData.array()));
        Logger.i("HolyReader", "Send Data = " + BLEManager.byte2HexStr(sendData.array()));
        return sendData.array();
    }

    // One frame at a time, so the chunks of two frames never interleave.
    private synchronized void write(UUID uuid, byte[] data, BleWriteResponse response) {
        // Sends in 244-byte chunks and waits for each non-final chunk's callback before the next.
        // For example, a 304-byte frame goes as bytes 0 to 243, then bytes 244 to 303 as the last
        // chunk; a frame of 244 bytes or fewer goes as one last chunk.
        for (int i = 0; i < data.length; ) {
            resultCode = null;
            sendTime = new Date().getTime();
            if (i + 244 < data.length) {
                ClientManager.getClient(mContext).writeNoRsp(getCurDeviceMacAddress(), AppParams.SERVICE_CHARACTERISTIC_CONFIG, AppParams.CLIENT_CHARACTERISTIC_CONFIG, ByteUtils.getBytes(data, i, i + 244 - 1), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        resultCode = code;
                        Logger.i(TAG, "send code=" + String.valueOf(resultCode));

                    }
                });
            } else {
                // The method returns right after queuing the last chunk, without waiting. So the
                // lock is released before that chunk's callback reports the outcome.
                ClientManager.getClient(mContext).writeNoRsp(getCurDeviceMacAddress(), AppParams.SERVICE_CHARACTERISTIC_CONFIG, AppParams.CLIENT_CHARACTERISTIC_CONFIG, ByteUtils.getBytes(data, i, data.length - 1), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        resultCode = code;
                        Logger.i(TAG, "send code=" + String.valueOf(resultCode));
                        // The last chunk's callback gives the outcome of the whole frame.
                        response.onResponse(code);
                    }
                });
                break;
            }
            // Any callback code ends the wait, a failure code included. A missing callback within
            // SEND_TIMEOUT or a failure code stops the loop and is reported as a failure.
            while (resultCode == null && sendTime + SEND_TIMEOUT > new Date().getTime()) {
                SystemClock.sleep(1);
            }
            // On timeout or failure, the remaining chunks are never sent.
            if (resultCode == null || resultCode != 0) {
                response.onResponse(resultCode == null ? 1 : resultCode);
                break;
            } else {
                // Runs only when the chunk was sent.
                ClientManager.getClient(mContext).clearRequest(curDeviceMacAddress, 0);
                // Moves to the next chunk's start index.
                i = i + 244;
            }
        }
        Logger.i(TAG, "over");
    }
}
