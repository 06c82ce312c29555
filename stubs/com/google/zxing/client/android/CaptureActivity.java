package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Replacement for the app's zxing capture module (com.google.zxing.client.android.CaptureActivity,
 * not served), with the members the app's scan screen uses. A subclass gives the layout, finds its
 * views and receives the decoded text. While the screen is resumed, the camera delivers a frame
 * every 300 ms and each frame is decoded with zxing core; the first code found stops the scan and
 * goes to getText. The camera is a device stand-in: its frames are the picture a person holds
 * before it, the image file named by the system property smartlock.camera.picture.
 */
public abstract class CaptureActivity extends AppCompatActivity {

    public static final String PICTURE_PROPERTY = "smartlock.camera.picture";
    private static final long FRAME_INTERVAL = 300;
    /** frames come at about a preview's size */
    private static final int FRAME_LONG_SIDE = 1280;

    protected ViewfinderView viewfinderView;
    protected SurfaceView surfaceView;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private final Handler frames = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean scanning;
    private boolean torch;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            String text = decodeFrame();
            if (text != null) {
                scanning = false;
                getText(text);
            } else {
                frames.postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    public abstract int getLayoutId();

    public abstract void initView();

    /**
     * @param text what the code holds
     */
    public abstract void getText(String text);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanning = true;
        frames.postDelayed(nextFrame, FRAME_INTERVAL);
    }

    @Override
    protected void onPause() {
        scanning = false;
        frames.removeCallbacks(nextFrame);
        super.onPause();
    }

    /**
     * Flash light on or off (it does not change the picture before the camera).
     */
    public void setTorch(boolean on) {
        torch = on;
    }

    public void delayFinish(long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delayMillis);
    }

    private String decodeFrame() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > FRAME_LONG_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap frame = BitmapFactory.decodeFile(path, options);
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        frame.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
