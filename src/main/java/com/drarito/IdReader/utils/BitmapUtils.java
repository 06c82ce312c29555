/*
 * Turns Base64 image text into a Bitmap and returns null instead of throwing when the input is
 * null, empty or malformed.
 */
package com.drarito.IdReader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * Base64 图片转 Bitmap, 无法解码时返回 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on bad text, which is caught here. Bytes
        // that decode but are not an image make decodeByteArray return null.
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Logger.e("BitmapUtils", "base64ToBitmap " + e.getMessage());
            return null;
        }
    }
}
