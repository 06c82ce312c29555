/*
 * The connection outcome: success delivers a LockManager, failure a code and message.
 */
package com.drarito.IdReader.ble.listener;

import com.drarito.IdReader.ble.LockManager;

public interface ConnectListener {
    void success(int code, LockManager data);

    void fail(int code, String message);
}
