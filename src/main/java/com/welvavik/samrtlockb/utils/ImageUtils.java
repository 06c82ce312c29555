package com.welvavik.samrtlockb.utils;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * @return the picture's pixels, row by row, 3 bytes each in the order blue, green, red (the
     * BGR24 image that the face engine registers)
     */
    public static byte[] convertBitmapToRGB(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            bgr[i * 3] = (byte) (color & 0xFF);
            bgr[i * 3 + 1] = (byte) ((color >> 8) & 0xFF);
            bgr[i * 3 + 2] = (byte) ((color >> 16) & 0xFF);
        }
        return bgr;
    }
}
