package com.drarito.IdReader.ble.listener;

public interface ConnectionStateListener {
    /**
     * @param status 16 已连接, 32 已断开
     */
    void connectStateChange(int status);
}
