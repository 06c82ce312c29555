package com.drarito.IdReader.controller;

import android.nfc.tech.NfcB;

/**
 * NFC (ISO14443-B) 读卡通道: 持有卡片的 NfcB, 由 ReadCardUtils 交给本地库的 startReading
 */
public class NfcController {
    private NfcB mNfcB;

    public NfcController(NfcB nfcB) {
        this.mNfcB = nfcB;
    }
}
