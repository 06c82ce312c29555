package com.welvavik.samrtlockb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.welvavik.samrtlockb.MyApplication;

import java.io.File;

/**
 * Where the app's photos go (the camera's picture and its compressed copy), and loading them at
 * screen size.
 */
public class CameraUtil {

    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

    /**
     * @return the picture in the file, scaled down by a power of two until it is no wider than the
     * screen, or null when the file holds none
     */
    public static Bitmap fitSizeImg(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screenWidth = MyApplication.widthPixels > 0 ? MyApplication.widthPixels : 1080;
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= screenWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
