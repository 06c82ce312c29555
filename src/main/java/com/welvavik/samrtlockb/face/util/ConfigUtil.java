/*
 * Reads and writes two face settings in a private preferences file. Each method opens the file
 * itself, so callers need only a Context, and a null Context returns a fixed default instead of
 * throwing.
 */
package com.welvavik.samrtlockb.face.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.arcsoft.face.enums.DetectFaceOrientPriority;

/**
 * Face settings kept in SharedPreferences: the tracking engine's face orientation and the number
 * of faces tracked so far (track ids go on from it).
 */
public class ConfigUtil {
    private static final String APP_NAME = "face_config";
    private static final String TRACKED_FACE_COUNT = "trackedFaceCount";
    private static final String FT_ORIENT = "ftOrient";

    public static boolean setTrackedFaceCount(Context context, int trackedFaceCount) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded, and this method
        // returns that result.
        return sharedPreferences.edit()
                .putInt(TRACKED_FACE_COUNT, trackedFaceCount)
                .commit();
    }

    public static int getTrackedFaceCount(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        // A count that was never stored reads as 0.
        return sharedPreferences.getInt(TRACKED_FACE_COUNT, 0);
    }

    /**
     * 前置摄像头竖屏预览时人脸在帧中旋转了270度
     */
    public static DetectFaceOrientPriority getFtOrient(Context context) {
        if (context == null) {
            return DetectFaceOrientPriority.ASF_OP_270_ONLY;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        // A missing key falls back to ASF_OP_270_ONLY, but a stored string that is not a constant
        // name makes valueOf throw IllegalArgumentException.
        return DetectFaceOrientPriority.valueOf(sharedPreferences.getString(FT_ORIENT, DetectFaceOrientPriority.ASF_OP_270_ONLY.name()));
    }
}
