package com.welvavik.samrtlockb.face.model;

import com.arcsoft.face.FaceInfo;

/**
 * A face found in a preview frame and the track id FaceHelper gave it.
 */
public class FacePreviewInfo {
    private FaceInfo faceInfo;
    private int trackId;

    public FacePreviewInfo(FaceInfo faceInfo, int trackId) {
        this.faceInfo = faceInfo;
        this.trackId = trackId;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public int getTrackId() {
        return trackId;
    }
}
