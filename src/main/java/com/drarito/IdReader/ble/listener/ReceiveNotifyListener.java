/*
 * A single callback that hands the implementer the payload bytes of each received notification.
 */
package com.drarito.IdReader.ble.listener;

public interface ReceiveNotifyListener {
    /**
     * @param data 去掉包头、长度和CRC后的数据
     */
    void receive(byte[] data);
}
