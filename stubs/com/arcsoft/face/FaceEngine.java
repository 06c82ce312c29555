package com.arcsoft.face;

import android.content.Context;
import android.os.Build;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.arcsoft.face.enums.RuntimeABI;

import java.util.List;

/**
 * Stand-in for the ArcSoft face SDK (com.arcsoft.face, a vendor SDK that is not served; not
 * rebuilt): the face engine. Its online activation is a licence check and always refuses
 * (MERR_ASF_ACTIVATION_FAIL); as the SDK does without an activation, init then fails
 * (MERR_ASF_NOT_ACTIVATED), and every call on an engine that is not initialised returns
 * MERR_BAD_STATE and finds nothing. It only lets the app's code run.
 */
public class FaceEngine {
    public static final int ASF_FACE_DETECT = 0x1;
    public static final int ASF_FACE_RECOGNITION = 0x4;
    public static final int ASF_LIVENESS = 0x80;
    /** image formats */
    public static final int CP_PAF_BGR24 = 0x201;
    public static final int CP_PAF_NV21 = 0x802;
    /** the SDK's result codes (the app compares the numbers) */
    private static final int MOK = 0;
    private static final int MERR_BAD_STATE = 5;
    private static final int MERR_ASF_ACTIVATION_FAIL = 90113;
    private static final int MERR_ASF_NOT_ACTIVATED = 90115;

    public static RuntimeABI getRuntimeABI() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if ("arm64-v8a".equals(abi)) {
            return RuntimeABI.ANDROID_ABI_ARM64;
        }
        return "armeabi-v7a".equals(abi) ? RuntimeABI.ANDROID_ABI_ARM32 : RuntimeABI.ANDROID_ABI_UNSUPPORTED;
    }

    /**
     * The licence check: refused, whatever the app id and key.
     */
    public static int activeOnline(Context context, String appId, String sdkKey) {
        return MERR_ASF_ACTIVATION_FAIL;
    }

    public static int getActiveFileInfo(Context context, ActiveFileInfo activeFileInfo) {
        return MERR_ASF_NOT_ACTIVATED;
    }

    public static int getVersion(VersionInfo versionInfo) {
        versionInfo.version = "stand-in";
        return MOK;
    }

    public int init(Context context, DetectMode detectMode, DetectFaceOrientPriority orientPriority,
                    int scale, int maxFaceNum, int combinedMask) {
        return MERR_ASF_NOT_ACTIVATED;
    }

    public int unInit() {
        return MERR_BAD_STATE;
    }

    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        return MERR_BAD_STATE;
    }

    public int process(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList, int combinedMask) {
        return MERR_BAD_STATE;
    }

    public int getLiveness(List<LivenessInfo> livenessInfoList) {
        return MERR_BAD_STATE;
    }

    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo, FaceFeature feature) {
        return MERR_BAD_STATE;
    }

    public int compareFaceFeature(FaceFeature feature1, FaceFeature feature2, FaceSimilar faceSimilar) {
        return MERR_BAD_STATE;
    }
}
