/*
 * Implementations report whether the link is up and accept raw byte arrays to send.
 */
package com.drarito.IdReader;

/**
 * 蓝牙读卡的数据通道: 发送命令, 并把收到的数据交给 {@link BLEReceiveDataListener}
 */
public interface BLEDataTransferListener {
    void setReceiveDataListener(BLEReceiveDataListener receiveDataListener);

    boolean isConnect();

    void sendData(byte[] data);
}
