package com.welvavik.samrtlockb.face.util.face;

/**
 * Which image the liveness check runs on; this app checks the RGB camera image.
 */
public enum LivenessType {
    RGB
}
