package com.drarito.IdReader.controller;

import android.nfc.tech.NfcB;

import com.drarito.IdReader.utils.Logger;

import java.io.IOException;

/**
 * NFC (ISO14443-B) 读卡通道, 由本地库调用: open/close/hasOpen 与 transceive
 */
public class NfcController {
    private final String TAG = "NfcController";
    private NfcB mNfcB;

    public NfcController(NfcB nfcB) {
        this.mNfcB = nfcB;
    }

    public boolean open() {
        try {
            if (!mNfcB.isConnected()) {
                mNfcB.connect();
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "open " + e.getMessage());
            return false;
        }
    }

    public boolean close() {
        try {
            mNfcB.close();
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "close " + e.getMessage());
            return false;
        }
    }

    public boolean hasOpen() {
        return mNfcB != null && mNfcB.isConnected();
    }

    /**
     * 发送 APDU 并返回卡片应答, 失败返回 null
     */
    public byte[] transceive(byte[] data) {
        try {
            return mNfcB.transceive(data);
        } catch (IOException e) {
            Logger.e(TAG, "transceive " + e.getMessage());
            return null;
        }
    }
}
