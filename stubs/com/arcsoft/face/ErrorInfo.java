package com.arcsoft.face;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not rebuilt):
 * the engine's result codes.
 */
public class ErrorInfo {
    public static final int MOK = 0;
    public static final int MERR_BAD_STATE = 5;
    /** the face in the given FaceInfo cannot be made out in the image */
    public static final int MERR_FSDK_FACEFEATURE_LOW_CONFIDENCE_LEVEL = 81925;
    public static final int MERR_ASF_ACTIVATION_FAIL = 90113;
    public static final int MERR_ASF_ALREADY_ACTIVATED = 90114;
    public static final int MERR_ASF_NOT_ACTIVATED = 90115;
}
