/*
 * Same RFCOMM serial link as SppController, with a 500 ms read timeout. The device constructor
 * also fetches the default adapter so open can cancel a running discovery before connecting. read
 * returns 0 at once when the link is not open instead of touching the streams. After a timeout
 * closes the socket mSocket is null, so the next open builds and connects a fresh socket.
 */
package com.drarito.IdReader.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SppController_T {
    private static final String TAG = "SppController";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Read timeout in milliseconds, after which the handler closes the socket.
     */
    private static final long TIMEOUT = 500L;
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
            // Closing the socket unblocks the pending read. It also makes
            // hasOpen() false, so later reads return 0 until open() is called again.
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
     * Leaves mDevice and mAdapter null, and open() uses both, so this constructor does not prepare
     * a connection.
     */
    public SppController_T(BluetoothAdapter bl, String device) throws IOException {
        btAdapt = bl;
        mAddressmac = device;
    }

    public SppController_T(BluetoothDevice dev) throws IOException {
        mDevice = dev;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public  boolean open() {
        if (mSocket == null) {
            try {
                // Discovery is stopped so the connect does not run alongside it.
                if (mAdapter.isDiscovering()) {
                    mAdapter.cancelDiscovery();
                }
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
     * Closes the streams, then the socket; the first failing close stops the sequence and returns
     * false.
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

    public  int read(byte[] rxBuf) {
        if (!hasOpen())
            return 0;

        // Armed only after the open check, so a closed link never schedules a timeout.
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);

        int rxLen = 0;

        try {
            rxLen = mInputStream.read(rxBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Cancels the timeout once the read returns so it cannot close the socket under a later
        // read.
        mHandler.removeMessages(MSG_TIMEOUT);

        return rxLen;
    }

    public  int write(byte[] txBuf) {
        try {
            mOutputStream.write(txBuf);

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
