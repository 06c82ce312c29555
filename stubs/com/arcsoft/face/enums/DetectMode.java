package com.arcsoft.face.enums;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * how the engine looks for faces, in a stream of preview frames or in single images.
 */
public enum DetectMode {
    ASF_DETECT_MODE_VIDEO,
    ASF_DETECT_MODE_IMAGE
}
