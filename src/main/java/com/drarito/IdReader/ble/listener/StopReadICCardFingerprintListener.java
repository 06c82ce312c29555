/*
 * Receives one outcome: a code with an untyped Object result, or a code with a failure message.
 */
package com.drarito.IdReader.ble.listener;

public interface StopReadICCardFingerprintListener {
    void success(int code, Object data);

    void fail(int code, String message);
}
