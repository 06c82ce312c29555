/*
 * Receives one outcome: a code with raw result bytes, or a code with a failure message.
 */
package com.drarito.IdReader.ble.listener;

public interface SetNetworkConfigListener {
    void success(int code, byte[] data);

    void fail(int code, String message);
}
