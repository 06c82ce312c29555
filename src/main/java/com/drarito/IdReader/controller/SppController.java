/*
 * Blocking serial link to a Bluetooth device over an RFCOMM socket with the standard Serial Port
 * Profile UUID. open creates and connects the socket and takes its streams, and read and write
 * pass bytes straight through them. Each read posts a delayed message that closes the socket if
 * the read is still blocked after 2 seconds, and removes it once the read returns. hasOpen reports
 * open only while the socket and both streams exist and the socket says it is connected.
 */
package com.drarito.IdReader.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.drarito.IdReader.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SppController {
    private static final String TAG = "SppController";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Milliseconds a read may block before the handler closes the socket.
     */
    private static final long TIMEOUT = 2000L;
    public static final int BLUETOOTH_DEV_NORMAL = 0;
    public static final int BLUETOOTH_DEV_VC_IDIT02 = 1;
    public static final int BLUETOOTH_DEV_UNKNOWN = -1;
    private static final int MSG_TIMEOUT = 0;
    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket = null;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    private BluetoothAdapter mAdapter;

    // closes the socket when a read does not return in time
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Closing the socket makes the blocked read throw, and read()
            // then returns 0. The handler runs on the Looper of the thread that created this
            // object, so read() must run on another thread.
            if (msg.what == MSG_TIMEOUT) {
                try {
                    mSocket.close();
                    mSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    BluetoothAdapter btAdapt;
    private String mAddressmac;

    /**
     * Stores only the adapter and address; mDevice stays null and open() needs it, so only the
     * BluetoothDevice constructor leaves the object ready to open.
     */
    public SppController(BluetoothAdapter bl, String device) throws IOException {
        btAdapt = bl;
        mAddressmac = device;
    }

    public SppController(BluetoothDevice dev) throws IOException {
        mDevice = dev;
    }

    /**
     * Returns true at once if a socket already exists, without checking it is still connected. On
     * a connect or stream failure the socket field is reset so a later call can retry.
     */
    public  boolean open() {
        if (mSocket == null) {
            try {
                mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();

                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();

                if (!hasOpen()) {
                    close();
                    return false;
                }

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                mSocket = null;
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Connects with a secure RFCOMM socket only if discovery could be started, cancelling
     * discovery just before the connect; a failed connect closes the socket but leaves it in
     * mSocket, and no streams are taken.
     */
    private void connectServer() {
        Logger.d(TAG, "Connected,0");
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            try {
                Logger.d(TAG, "Connected,1");
                mAdapter = BluetoothAdapter.getDefaultAdapter();
                boolean result = mAdapter.startDiscovery();
                Logger.d(TAG, "Connected,2");
                if (true == result) {
                    Logger.d(TAG, "Connected,3");
                    Logger.d(TAG, "Connected,4");

                    mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    Logger.d(TAG, "Connected,6");
                    mAdapter.cancelDiscovery();
                    Logger.d(TAG, "Connected,7");
                    try {
                        mSocket.connect();
                        Logger.d(TAG, "成功连接智能电机！");
                    } catch (IOException e) {
                        try {
                            mSocket.close();
                        } catch (IOException e1) {
                            Logger.d(TAG, "连接没有建立，无法关闭套接字！");
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, "Connection Error:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Closes the input stream, output stream and socket in that order; if one close throws, the
     * rest are skipped and false is returned.
     */
    public  boolean close() {
        try {
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }

            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }

            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public  boolean hasOpen() {
        if (mInputStream == null || mOutputStream == null) {
            return false;
        }

        if (mSocket == null) {
            return false;
        }

        return mSocket.isConnected();
    }

    /**
     * Returns what InputStream.read gives, -1 at end of stream, or 0 when the read throws, as it
     * does after the timeout closes the socket.
     */
    public  int read(byte[] rxBuf) {
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);

        int rxLen = 0;

        try {
            rxLen = mInputStream.read(rxBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Removing the pending message keeps a late timeout from closing the socket during a later
        // read.
        mHandler.removeMessages(MSG_TIMEOUT);

        return rxLen;
    }

    public  int write(byte[] txBuf) {
        try {
            mOutputStream.write(txBuf);

            // Reports the whole buffer as written; a failed write returns 0.
            return txBuf.length;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public  int getType() {
        return BLUETOOTH_DEV_NORMAL;
    }
}
