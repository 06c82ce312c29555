package com.arcsoft.face.enums;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * the processor architecture the engine runs on.
 */
public enum RuntimeABI {
    ANDROID_ABI_ARM32,
    ANDROID_ABI_ARM64,
    ANDROID_ABI_UNSUPPORTED
}
