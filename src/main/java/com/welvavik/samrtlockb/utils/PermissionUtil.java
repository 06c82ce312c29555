/*
 * A single shared instance holds one listener. Screens call setListener before cameraTask or
 * phonereadAndcamear. request asks the activity that AppManager reports as current for only the
 * permissions that are missing. The answer reaches the listener either at once or through
 * onRequestPermissionsResult, which the screen must forward.
 */
package com.welvavik.samrtlockb.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the current screen's person for runtime permissions. Permissions already held answer
 * onGented at once; otherwise the screen forwards its onRequestPermissionsResult here, and the
 * listener hears onGented when all were granted, onFalied when any was refused.
 */
public class PermissionUtil {

    /**
     * These two codes mark this class's requests; results carrying any other code are ignored.
     */
    private static final int REQUEST_CAMERA = 0x101;
    private static final int REQUEST_PHONE_STORAGE_CAMERA = 0x102;

    private static PermissionUtil instance;

    /**
     * Shared by every caller; the latest setListener wins, so a listener set after a request
     * replaces the one waiting for its result.
     */
    private onPermissionGentedListener listener;

    public interface onPermissionGentedListener {
        void onGented();

        void onFalied();
    }

    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    public void setListener(onPermissionGentedListener listener) {
        this.listener = listener;
    }

    /**
     * 相机权限
     */
    public void cameraTask() {
        request(REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    /**
     * 电话、读写、相机权限
     */
    public void phonereadAndcamear() {
        request(REQUEST_PHONE_STORAGE_CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    private void request(int requestCode, String... permissions) {
        Activity activity = AppManager.getInstance().currentActivity();
        // With no current activity, nothing is asked and the listener hears nothing.
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                // When all are held, onGented runs right inside the cameraTask or
                // phonereadAndcamear call.
                listener.onGented();
            }
        } else {
            // Only the missing ones are asked for. For example, with the camera already granted,
            // phonereadAndcamear asks for the other three.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PHONE_STORAGE_CAMERA) {
            return;
        }
        if (listener == null) {
            return;
        }
        // The first refusal ends it: onFalied is called once and the rest are not looked at.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onFalied();
                return;
            }
        }
        // an interrupted request comes back with no results: nothing was granted
        if (grantResults.length == 0) {
            listener.onFalied();
        } else {
            listener.onGented();
        }
    }
}
