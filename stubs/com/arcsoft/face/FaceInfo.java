package com.arcsoft.face;

import android.graphics.Rect;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * a face found in an image: where it is and its track id.
 */
public class FaceInfo {
    private Rect rect;
    private int faceId;

    public FaceInfo() {
        rect = new Rect();
    }

    public Rect getRect() {
        return rect;
    }

    public int getFaceId() {
        return faceId;
    }
}
