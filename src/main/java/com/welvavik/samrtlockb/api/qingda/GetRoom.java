package com.welvavik.samrtlockb.api.qingda;

/**
 * The room a lock (device) belongs to (Qingda flavour only).
 */
public class GetRoom {
    private Integer roomId;

    public Integer getRoomId() {
        return roomId;
    }
}
