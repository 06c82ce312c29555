package com.arcsoft.face;

import android.graphics.Rect;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * a face found in an image: where it is, its orientation and its track id.
 */
public class FaceInfo {
    private Rect rect;
    private int orient;
    private int faceId;

    public FaceInfo() {
        rect = new Rect();
    }

    public FaceInfo(FaceInfo other) {
        rect = new Rect(other.rect);
        orient = other.orient;
        faceId = other.faceId;
    }

    public Rect getRect() {
        return rect;
    }

    public int getOrient() {
        return orient;
    }

    public int getFaceId() {
        return faceId;
    }
}
