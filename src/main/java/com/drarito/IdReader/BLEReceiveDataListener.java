/*
 * Single callback that is handed one received byte array per call.
 */
package com.drarito.IdReader;

public interface BLEReceiveDataListener {
    void receive(byte[] cmd);
}
