package com.camerakit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for CameraKit (com.camerakit.CameraKitView, not served), with the members the app
 * calls. The camera is a device stand-in: what it sees is the picture a person puts before it, the
 * image file named by the system property smartlock.camera.picture. Like the library, the view asks
 * for the CAMERA permission itself and opens the camera between onResume and onPause once it is
 * granted; the preview shows the picture, and captureImage hands it on as a JPEG. With the camera
 * closed, or no picture, nothing is captured.
 */
public class CameraKitView extends FrameLayout {

    public static final String PICTURE_PROPERTY = "smartlock.camera.picture";
    private static final int PERMISSION_REQUEST = 99107;

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    private final ImageView preview;
    private boolean resumed;
    private volatile boolean opened;

    public CameraKitView(Context context) {
        this(context, null);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param facing 0 back, 1 front: both cameras see the same picture
     */
    public void setFacing(int facing) {
    }

    public void onStart() {
        if (!hasPermission()) {
            Activity activity = activity();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
            }
        }
    }

    public void onResume() {
        resumed = true;
        open();
    }

    public void onPause() {
        resumed = false;
        opened = false;
        preview.setImageDrawable(null);
    }

    public void onStop() {
        onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST && resumed) {
            open();
        }
    }

    /**
     * The JPEG of the picture before the camera, on the calling thread.
     */
    public void captureImage(ImageCallback callback) {
        if (!opened) {
            return;
        }
        byte[] jpeg = picture();
        if (jpeg != null) {
            callback.onImage(this, jpeg);
        }
    }

    private void open() {
        if (opened || !hasPermission()) {
            return;
        }
        opened = true;
        byte[] jpeg = picture();
        preview.setImageBitmap(jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static byte[] picture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            byte[] bytes = readAll(path);
            if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
                return bytes;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            bitmap.recycle();
            return jpeg.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
