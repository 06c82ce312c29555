/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: only the
 * members BLEManager calls. See BluetoothClient.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
