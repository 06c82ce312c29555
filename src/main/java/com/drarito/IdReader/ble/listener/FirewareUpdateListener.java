/*
 * Callbacks for a firmware update: percentage progress, followed by success or failure.
 */
package com.drarito.IdReader.ble.listener;

public interface FirewareUpdateListener {
    /**
     * @param percent 0 ~ 100
     */
    void progress(int percent);

    void success(int code, Object data);

    void fail(int code, String message);
}
