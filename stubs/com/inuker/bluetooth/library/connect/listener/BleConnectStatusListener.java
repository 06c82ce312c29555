/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: only the
 * members BLEManager calls. See BluetoothClient.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    /**
     * @param status 16 connected, 32 disconnected
     */
    void onConnectStatusChanged(String mac, int status);
}
