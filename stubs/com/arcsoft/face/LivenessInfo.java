package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * whether a face is a live person's.
 */
public class LivenessInfo {
    public static final int UNKNOWN = -1;
    public static final int NOT_ALIVE = 0;
    public static final int ALIVE = 1;
    int liveness = UNKNOWN;

    public int getLiveness() {
        return liveness;
    }
}
