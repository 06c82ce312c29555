package com.welvavik.samrtlockb.api.qingda;

/**
 * The renters of a room (Qingda flavour only; no caller reads it).
 */
public class GerRoomRenters {
}
