/*
 * Static bitmap helpers that rotate a Bitmap in two ways, encode a Bitmap as JPEG then Base64
 * text, and decode an image file upright using its EXIF orientation tag. The methods share no
 * state and need no call order. The encode and decode helpers catch their own failures and return
 * an empty string or null.
 */
package com.hc.facecontrast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Base64;

import com.drarito.IdReader.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Utils {


    /**
     * 调整照片的角度
     *
     * @param photo 需要调整的照片
     * @param degrees
     */
    public static Bitmap adjustPhotoRotation(Bitmap photo, int degrees) {
        // The rotation is about the photo's centre, then the matrix is shifted so the result fits
        // a canvas with width and height swapped; only 90 gets its own placement, and every other
        // value takes the 270 placement.
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, (float) photo.getWidth() / 2, (float) photo.getHeight() / 2);
        float translateX = 0;
        float translateY = 0;
        if (degrees == 90) {
            translateX = photo.getHeight();
            translateY = 0;
        } else {
            translateX = 0;
            translateY = photo.getWidth();
        }
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        // Indexes 2 and 5 hold the matrix translation; this moves the rotated origin to
        // (translateX, translateY). For 90 on a 400x300 photo, the top-left corner lands at
        // (300,0); for 270, at (0,400).
        matrix.postTranslate(translateX - mValues[2], translateY - mValues[5]);
        // The output swaps the dimensions, so a 400x300 photo yields a 300x400 bitmap.
        final Bitmap canvasBitmap = Bitmap.createBitmap(photo.getHeight(),
                photo.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(photo, matrix, paint);
        return canvasBitmap;
    }

    /**
     * 顺时针旋转位图
     *
     * @param bitmap 需要旋转的位图
     * @param degree 的度数 顺时针旋转
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        // Null input returns null instead of throwing.
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(degree);
        // createBitmap grows the output bounds to enclose the rotated pixels, so a 400x300 bitmap
        // at 90 degrees becomes 300x400; filter false means no smoothing.
        Bitmap sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);

        if (sourceBitmap.equals(bitmap)) {
            return sourceBitmap;
        }

        return sourceBitmap;
    }

    //Bitmap转Base64
    public static String bitmapToBase64(Bitmap bitmap) {

        // A null bitmap or an IOException leaves this empty string as the result.
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps the highest JPEG quality, and any alpha channel is dropped
                // because JPEG has none.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Reading bytes after close works because closing a ByteArrayOutputStream has no
                // effect.
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps lines at 76 characters and ends with a newline.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }



    /**
     * 从文件解码图片，并按EXIF方向信息旋转
     * @param imagePath 图片路径
     * @return 解码后的图片，失败时返回null
     */
    public static Bitmap decodeImage(String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
            // A missing orientation tag counts as normal, so the matrix stays identity and no
            // rotation happens.
            int iOritation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            final BitmapFactory.Options mOpts = new BitmapFactory.Options();
            mOpts.inSampleSize = 1;
            mOpts.inJustDecodeBounds = false;
            Bitmap im = BitmapFactory.decodeFile(imagePath, mOpts);
            Matrix mat = new Matrix();

            // Only the three plain rotation values are handled; mirrored orientation values leave
            // the image as decoded.
            if (iOritation == ExifInterface.ORIENTATION_ROTATE_90) {
                mat.postRotate(90);
            } else if (iOritation == ExifInterface.ORIENTATION_ROTATE_180) {
                mat.postRotate(180);
            } else if (iOritation == ExifInterface.ORIENTATION_ROTATE_270) {
                mat.postRotate(270);
            }
            // Filtering smooths rotated pixels; with an identity matrix createBitmap can return
            // the source itself.
            Bitmap target = Bitmap.createBitmap(im, 0,
                    0, im.getWidth(), im.getHeight(),
                    mat, true);
            Logger.d("com.arcsoft", "check target Image:" + target.getWidth() + "X" + target.getHeight());
            // The source is recycled only when a new bitmap was made, so the returned bitmap is
            // never recycled here.
            if (!target.equals(im)) {
                im.recycle();
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
