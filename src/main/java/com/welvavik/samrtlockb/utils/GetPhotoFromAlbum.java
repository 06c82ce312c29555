package com.welvavik.samrtlockb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the phone's camera app.
 */
public class GetPhotoFromAlbum {

    /**
     * Opens the camera app for result with the given request code; the photo is written to a new
     * file under CameraUtil.PHOTO_DIR.
     *
     * @param context the activity that gets the result
     * @return the path of the file the photo goes to
     */
    public static String ChooseWay(Context context, int requestCode) {
        CameraUtil.PHOTO_DIR.mkdirs();
        File photo = new File(CameraUtil.PHOTO_DIR, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.welvavik.smartlockb.ynwyf.versionProvider", photo);
        } else {
            uri = Uri.fromFile(photo);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = (Activity) context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            // the web page's bridge calls this from its own thread
            new Handler(Looper.getMainLooper()).post(() -> activity.startActivityForResult(intent, requestCode));
        }
        return photo.getAbsolutePath();
    }
}
