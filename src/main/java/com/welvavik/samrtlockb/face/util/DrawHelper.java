/*
 * Keeps the preview and view sizes plus the camera orientation and mirroring flags, and uses them
 * to turn a face rectangle in preview-frame pixels into view pixels. The caller builds DrawInfo
 * items from rects that adjustRect returned and passes them to draw, which replaces whatever
 * FaceRectView showed before. Only the display orientation can change after construction.
 */
package com.welvavik.samrtlockb.face.util;

import android.graphics.Rect;
import android.hardware.Camera;

import com.welvavik.samrtlockb.face.model.DrawInfo;
import com.welvavik.samrtlockb.face.widget.FaceRectView;

import java.util.List;

/**
 * Maps face frames found in a preview frame onto the preview view (scale, rotation, mirroring)
 * and hands them to FaceRectView.
 */
public class DrawHelper {
    private int previewWidth, previewHeight, canvasWidth, canvasHeight, cameraDisplayOrientation, cameraId;
    private boolean isMirror;
    private boolean mirrorHorizontal = false, mirrorVertical = false;

    /**
     * @param previewWidth             预览宽度
     * @param previewHeight            预览高度
     * @param canvasWidth              绘制控件的宽度
     * @param canvasHeight             绘制控件的高度
     * @param cameraDisplayOrientation 预览画面的旋转角度
     * @param cameraId                 相机ID
     * @param isMirror                 预览画面是否镜像显示
     * @param mirrorHorizontal         人脸框是否再水平翻转
     * @param mirrorVertical           人脸框是否再垂直翻转
     */
    public DrawHelper(int previewWidth, int previewHeight, int canvasWidth, int canvasHeight, int cameraDisplayOrientation,
                      int cameraId, boolean isMirror, boolean mirrorHorizontal, boolean mirrorVertical) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.cameraDisplayOrientation = cameraDisplayOrientation;
        this.cameraId = cameraId;
        this.isMirror = isMirror;
        this.mirrorHorizontal = mirrorHorizontal;
        this.mirrorVertical = mirrorVertical;
    }

    public void draw(FaceRectView faceRectView, List<DrawInfo> drawInfoList) {
        if (faceRectView == null) {
            return;
        }
        // Clearing comes before the empty check, so a null or empty list erases the old boxes
        // instead of leaving stale ones on screen.
        faceRectView.clearFaceInfo();
        if (drawInfoList == null || drawInfoList.size() == 0) {
            return;
        }
        faceRectView.addFaceInfo(drawInfoList);
    }

    /**
     * 将预览帧中的人脸框转换为绘制控件上的位置
     */
    public Rect adjustRect(Rect ftRect) {
        // A zero preview size would make the ratios divide by zero, so the input rect itself is
        // returned unchanged, not a copy.
        if (ftRect == null || previewWidth == 0 || previewHeight == 0) {
            return ftRect;
        }
        Rect rect = new Rect(ftRect);
        // At 90 or 270 degrees the frame's width runs along the view's height, so the ratios swap.
        // For example, a 640x480 preview on a 1080x1440 view at 90 degrees gives 1080/480 = 2.25
        // across and 1440/640 = 2.25 down.
        boolean sideways = cameraDisplayOrientation % 180 != 0;
        float horizontalRatio = (float) canvasWidth / (sideways ? previewHeight : previewWidth);
        float verticalRatio = (float) canvasHeight / (sideways ? previewWidth : previewHeight);
        // 先旋转到显示方向（以预览帧的尺寸计），再缩放到控件尺寸
        Rect rotated = new Rect();
        switch (cameraDisplayOrientation) {
            case 90:
                // For example, at 90 degrees a rect (100,50,300,250) in a 640x480 frame becomes
                // (480-250, 100, 480-50, 300) = (230,100,430,300).
                rotated.set(previewHeight - rect.bottom, rect.left, previewHeight - rect.top, rect.right);
                break;
            case 180:
                rotated.set(previewWidth - rect.right, previewHeight - rect.bottom, previewWidth - rect.left, previewHeight - rect.top);
                break;
            case 270:
                rotated.set(rect.top, previewWidth - rect.right, rect.bottom, previewWidth - rect.left);
                break;
            default:
                // Any other value, including negative angles or 360, is treated as no rotation.
                rotated.set(rect);
                break;
        }
        // Casting to int truncates, so a scaled edge can land up to one pixel short.
        rect.set((int) (rotated.left * horizontalRatio), (int) (rotated.top * verticalRatio),
                (int) (rotated.right * horizontalRatio), (int) (rotated.bottom * verticalRatio));
        // 前置摄像头的预览由系统镜像显示，isMirror再镜像一次
        boolean flipHorizontal = (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) ^ isMirror ^ mirrorHorizontal;
        // XOR means any two of front camera, isMirror and mirrorHorizontal cancel each other out;
        // for example, a front camera with isMirror true gives no flip.
        if (flipHorizontal) {
            int left = rect.left;
            // Mirrors about the view width: with a width of 1080, left 230 and right 430 become
            // 650 and 850.
            rect.left = canvasWidth - rect.right;
            rect.right = canvasWidth - left;
        }
        if (mirrorVertical) {
            // Mirrors about the view height in the same way; this runs only when mirrorVertical
            // was asked for.
            int top = rect.top;
            rect.top = canvasHeight - rect.bottom;
            rect.bottom = canvasHeight - top;
        }
        return rect;
    }

    /**
     * Only the orientation can change; the preview and view sizes are fixed, so a size change
     * needs a new DrawHelper.
     */
    public void setCameraDisplayOrientation(int cameraDisplayOrientation) {
        this.cameraDisplayOrientation = cameraDisplayOrientation;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public String toString() {
        // The two extra flip flags are not included in the text.
        return "DrawHelper{previewWidth=" + previewWidth + ", previewHeight=" + previewHeight
                + ", canvasWidth=" + canvasWidth + ", canvasHeight=" + canvasHeight
                + ", cameraDisplayOrientation=" + cameraDisplayOrientation + ", cameraId=" + cameraId
                + ", isMirror=" + isMirror + "}";
    }
}
