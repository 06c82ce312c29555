package com.arcsoft.face.enums;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * the face orientations the engine looks for.
 */
public enum DetectFaceOrientPriority {
    ASF_OP_0_ONLY,
    ASF_OP_90_ONLY,
    ASF_OP_270_ONLY,
    ASF_OP_180_ONLY,
    ASF_OP_ALL_OUT
}
