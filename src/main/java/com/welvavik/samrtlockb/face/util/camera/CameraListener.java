package com.welvavik.samrtlockb.face.util.camera;

import android.hardware.Camera;

/**
 * Callbacks of CameraHelper.
 */
public interface CameraListener {
    /**
     * 相机打开并开始预览
     *
     * @param displayOrientation 预览画面的旋转角度
     */
    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    /**
     * 预览数据回调
     *
     * @param data NV21数据
     */
    void onPreview(byte[] data, Camera camera);

    void onCameraClosed();

    void onCameraError(Exception e);

    /**
     * 屏幕旋转后预览角度改变
     */
    void onCameraConfigurationChanged(int cameraID, int displayOrientation);
}
