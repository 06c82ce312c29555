/*
 * Wraps a ReadCardUtils built from the given Context and forwards card reads and raw commands to
 * it. The BLE listener is both stored here and passed on, because bluetoothReadCard hands over the
 * stored one again. A Bluetooth read started before setDataTransferListener therefore passes null.
 */
package com.drarito.IdReader;

import android.content.Context;
import android.content.Intent;

import com.drarito.IdReader.ble.entity.AuthInfo;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.utils.Logger;
import com.drarito.IdReader.utils.ReadCardUtils;

public class HolyReader {
    private Context mContext;
    public ReadCardUtils mReadCardUtils;
    private BLEDataTransferListener dataTransferListener;
    public static final int   BLUETOOTH_DEV_NORMAL = 0;          // 正常模式
    /**
     * Result codes: 0 means success, and negative values mean failure.
     */
    public static final int   RESULT_SUCCESS = 0;  //成功
    public static final int   RESULT_CARD_DISCONNECT = -1;
    public static final int   RESULT_NETWORK_TIMEOUT = -2;
    public static final int   RESULT_DEVICE_NOFIND = -3;    //设备没找到

    private static final String TAG = "HolyReader";

    public void setDataTransferListener(BLEDataTransferListener dataTransferListener) {
        this.dataTransferListener = dataTransferListener;
        mReadCardUtils.setBleDataTransferListener(dataTransferListener);
    }

    private String mTransactionId;

    public void nfcReadCard(String transactionId, Intent receiveIntent, OnReadCardListener onReadCardListener) throws Exception {
            mReadCardUtils.nfcReadCard(transactionId, receiveIntent, onReadCardListener);
    }

    public HolyReader(Context mContext) {
        this.mContext = mContext;
        mReadCardUtils = new ReadCardUtils(mContext);
        Logger.d(TAG,"Version:Drarito_2.0.18");
    }


    public void SetBufFlg(boolean isnull) {
        mReadCardUtils.SetBufFlg(isnull);
    }

    public void bluetoothReadCard(String transactionId, OnReadCardListener onReadCardListener, int readType) throws Exception {
            mReadCardUtils.bluetoothReadCard(transactionId, this.dataTransferListener, onReadCardListener, readType);
    }

    public byte[] sendCmd(byte[] advData, AuthInfo authInfo) {
        return mReadCardUtils.sendCmd(advData, authInfo);
    }

    /**
     * Sends the package's data and returns the reply, logging both as text through
     * ByteUtils.byteToString. This overload is synchronized on the reader, so its calls run one at
     * a time, unlike the byte[] overload.
     */
    public synchronized byte[] sendCmd(com.drarito.IdReader.ble.protocol.Package packg, AuthInfo authInfo) {
        Logger.i(TAG,"send data="+ByteUtils.byteToString(packg.getData()));
        byte[] bytes = mReadCardUtils.sendCmd(packg.getData(), authInfo);
        Logger.i(TAG,"receive data="+ByteUtils.byteToString(bytes));
        return bytes;
    }
}
