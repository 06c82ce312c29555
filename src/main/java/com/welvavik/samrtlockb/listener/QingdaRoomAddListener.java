/*
 * Reports whether adding a room succeeded or, with a message, failed.
 */
package com.welvavik.samrtlockb.listener;

public interface QingdaRoomAddListener {
    void success();
    void fail(String msg);
}
