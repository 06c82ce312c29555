/*
 * Opens a Camera, shows its preview on a TextureView or SurfaceView, and forwards each NV21
 * preview frame to a CameraListener. A Builder collects the view, listener, rotation and options,
 * and build rejects a missing view or listener. init registers the surface callbacks. start opens
 * the camera at once if the surface exists; otherwise it sets startPending, and the
 * surface-created callback opens the camera later. Destroying the surface calls stop. start, stop
 * and release lock on the helper, and release also clears the references, so start after release
 * does nothing.
 */
package com.welvavik.samrtlockb.face.util.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;
import java.util.List;

/**
 * 相机辅助类：在TextureView或SurfaceView上预览，NV21预览帧交给CameraListener
 */
public class CameraHelper implements Camera.PreviewCallback {
    private Camera mCamera;
    private int mCameraId;
    /**
     * Used only to pick a preview size by aspect ratio; a null or zero size keeps the first size
     * the camera lists.
     */
    private Point previewViewSize;
    private View previewDisplayView;
    private Camera.Size previewSize;
    private Integer specificCameraId;
    private CameraListener cameraListener;
    /**
     * Expected as a display rotation index from 0 to 3; getCameraOri multiplies it by 90.
     */
    private int rotation;
    private int displayOrientation = 0;
    private boolean isMirror;
    /**
     * start()在预览控件的画布就绪前调用时，等画布就绪后再打开相机
     */
    private boolean startPending;

    private CameraHelper(Builder builder) {
        previewDisplayView = builder.previewDisplayView;
        specificCameraId = builder.specificCameraId;
        cameraListener = builder.cameraListener;
        rotation = builder.rotation;
        previewViewSize = builder.previewViewSize;
        isMirror = builder.isMirror;
        // Mirroring flips the view itself with setScaleX(-1), so the frames handed to the listener
        // are not mirrored.
        if (isMirror && previewDisplayView != null) {
            previewDisplayView.setScaleX(-1);
        }
    }

    /**
     * Must run before a deferred start can happen, because only these registered callbacks retry
     * it.
     */
    public void init() {
        if (previewDisplayView instanceof TextureView) {
            ((TextureView) previewDisplayView).setSurfaceTextureListener(textureListener);
        } else if (previewDisplayView instanceof SurfaceView) {
            ((SurfaceView) previewDisplayView).getHolder().addCallback(surfaceCallback);
        }
    }

    public void start() {
        synchronized (this) {
            // Returns quietly if a camera is already open, so a repeated start does nothing; it
            // also returns after release has cleared the view.
            if (mCamera != null || previewDisplayView == null) {
                return;
            }
            // Opening before the surface exists would leave setPreviewTexture or setPreviewDisplay
            // with no target, so the open is deferred.
            if (!isSurfaceReady()) {
                startPending = true;
                return;
            }
            startPending = false;
            try {
                // A missing camera is turned into an exception so that it reaches onCameraError
                // through the same catch as a failed open.
                mCameraId = chooseCameraId();
                if (mCameraId < 0) {
                    throw new RuntimeException("no camera");
                }
                mCamera = Camera.open(mCameraId);
                // getCameraOri reads mCameraId, so it must run after the id has been chosen.
                displayOrientation = getCameraOri(rotation);
                mCamera.setDisplayOrientation(displayOrientation);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewFormat(ImageFormat.NV21);
                // The size is applied only if the camera listed any; otherwise the camera keeps
                // its current preview size.
                previewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes(), previewViewSize);
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                // Continuous-video focus is set only when the camera lists it, because an
                // unsupported mode would make setParameters throw.
                if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                mCamera.setParameters(parameters);
                if (previewDisplayView instanceof TextureView) {
                    mCamera.setPreviewTexture(((TextureView) previewDisplayView).getSurfaceTexture());
                } else {
                    mCamera.setPreviewDisplay(((SurfaceView) previewDisplayView).getHolder());
                }
                // The callback is registered before startPreview so the very first frame reaches
                // onPreviewFrame.
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
                if (cameraListener != null) {
                    cameraListener.onCameraOpened(mCamera, mCameraId, displayOrientation, isMirror);
                }
            } catch (Exception e) {
                // On any failure the half-opened camera is released so a later start can open it
                // again; the listener receives only the exception.
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                if (cameraListener != null) {
                    cameraListener.onCameraError(e);
                }
            }
        }
    }

    public void stop() {
        synchronized (this) {
            // Clearing startPending stops a deferred start from firing when a surface appears
            // after stop.
            startPending = false;
            if (mCamera == null) {
                return;
            }
            // The callback is removed before stopPreview so no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            if (cameraListener != null) {
                cameraListener.onCameraClosed();
            }
        }
    }

    public void release() {
        synchronized (this) {
            // stop takes the same lock again; Java monitors are reentrant, so this does not
            // deadlock.
            stop();
            // With the view cleared, later start calls return at the null check, so a released
            // helper cannot be restarted.
            previewDisplayView = null;
            specificCameraId = null;
            cameraListener = null;
            previewViewSize = null;
            previewSize = null;
        }
    }

    private boolean isSurfaceReady() {
        if (previewDisplayView instanceof TextureView) {
            return ((TextureView) previewDisplayView).getSurfaceTexture() != null;
        }
        if (previewDisplayView instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) previewDisplayView).getHolder();
            // A SurfaceView counts as ready only while its Surface is valid, that is, between
            // surfaceCreated and surfaceDestroyed.
            return holder.getSurface() != null && holder.getSurface().isValid();
        }
        return false;
    }

    /**
     * 指定的相机存在时用它，否则用第一个相机
     */
    private int chooseCameraId() {
        int number = Camera.getNumberOfCameras();
        if (number == 0) {
            return -1;
        }
        // With two cameras, id 1 is used and id 2 falls back to 0. A negative id is returned as it
        // is, and start then reports it through onCameraError.
        if (specificCameraId != null && specificCameraId < number) {
            return specificCameraId;
        }
        return 0;
    }

    /**
     * 预览画面需要旋转的角度，使其与屏幕方向一致
     */
    private int getCameraOri(int rotation) {
        // Surface.ROTATION_0..ROTATION_270 are 0..3
        int degrees = rotation * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int result;
        // Front camera with sensor orientation 270 and rotation 0: (270+0)%360 = 270, then
        // (360-270)%360 = 90, where the second step makes up for the mirrored front preview. Back
        // camera with orientation 90 and rotation 1: (90-90+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * 选与预览控件宽高比最接近的预览尺寸
     */
    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes, Point previewViewSize) {
        if (sizes == null || sizes.size() == 0) {
            return null;
        }
        Camera.Size bestSize = sizes.get(0);
        if (previewViewSize == null || previewViewSize.x == 0 || previewViewSize.y == 0) {
            return bestSize;
        }
        // The view ratio is the long side over the short side, so portrait and landscape views
        // give the same value. For example, 1080x1920 gives 1.778, which picks 1280x720 (1.778)
        // over 640x480 (1.333).
        float previewViewRatio = (float) Math.max(previewViewSize.x, previewViewSize.y) / Math.min(previewViewSize.x, previewViewSize.y);
        for (Camera.Size s : sizes) {
            float ratio = (float) s.width / s.height;
            float bestRatio = (float) bestSize.width / bestSize.height;
            // A strictly smaller difference is needed to win, so among sizes with the same ratio
            // the first one listed is kept, whatever its resolution.
            if (Math.abs(ratio - previewViewRatio) < Math.abs(bestRatio - previewViewRatio)) {
                bestSize = s;
            }
        }
        return bestSize;
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        // The null check drops frames that arrive after release has cleared the listener.
        if (cameraListener != null) {
            cameraListener.onPreview(nv21, camera);
        }
    }

    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Only a start that was deferred earlier is resumed; a new surface on its own does not
            // open the camera.
            if (startPending) {
                start();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The camera stops before this returns true, which tells TextureView it may release
            // the SurfaceTexture.
            stop();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (startPending) {
                start();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The preview must stop before its surface goes away. stop also clears startPending,
            // so a later surfaceCreated does not reopen the camera unless start is called again.
            stop();
        }
    };

    public static final class Builder {
        private View previewDisplayView;
        private boolean isMirror;
        private Integer specificCameraId;
        private CameraListener cameraListener;
        private Point previewViewSize;
        private int rotation;

        public Builder previewOn(View val) {
            // Only these two view types can carry a preview, so any other view fails at once.
            if (val instanceof SurfaceView || val instanceof TextureView) {
                previewDisplayView = val;
                return this;
            }
            throw new RuntimeException("you must preview on a textureView or a surfaceView");
        }

        public Builder isMirror(boolean val) {
            isMirror = val;
            return this;
        }

        public Builder previewViewSize(Point val) {
            previewViewSize = val;
            return this;
        }

        public Builder rotation(int val) {
            rotation = val;
            return this;
        }

        public Builder specificCameraId(Integer val) {
            specificCameraId = val;
            return this;
        }

        public Builder cameraListener(CameraListener val) {
            cameraListener = val;
            return this;
        }

        public CameraHelper build() {
            // Both checks run at build time, so a misconfigured helper fails early instead of
            // never delivering frames.
            if (cameraListener == null) {
                throw new RuntimeException("cameraListener is null, callback will not be called");
            }
            if (previewDisplayView == null) {
                throw new RuntimeException("you must preview on a textureView or a surfaceView");
            }
            return new CameraHelper(this);
        }
    }
}
