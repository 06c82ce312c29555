package com.welvavik.samrtlockb.bean.qingda;

/**
 * The room added for a lessor (Qingda flavour only).
 */
public class AddRoom {
    private Integer roomId;
}
