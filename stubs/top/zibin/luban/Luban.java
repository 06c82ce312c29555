package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Replacement for Luban (top.zibin.luban, not served), with the members the app calls: an image
 * compressor. An image larger than ignoreBy KB is decoded at a power-of-two sample size that keeps
 * its long side near 1280 px and written as a JPEG (quality 60) to the target directory; a smaller
 * one is handed back as it is. The work runs in the background, the listener hears on the main thread.
 */
public class Luban {

    private static final int LONG_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private File file;
    private int ignoreBy = 100;
    private String targetDir;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        return load(new File(path));
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /**
     * @param size in KB: images up to this size are not compressed
     */
    public Luban ignoreBy(int size) {
        this.ignoreBy = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStart();
            }
        });
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSuccess(result);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private File compress() throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("no image file: " + file);
        }
        if (file.length() <= ignoreBy * 1024L) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Keeps doubling the sample size while the halved long side stays at least 1280 px: a 4000
        // px side gives 2 (2000 px), since 4000/4 = 1000 falls below 1280. The library picks its
        // sample from the width-to-height ratio and the long side, and it turns JPEGs by their
        // EXIF orientation. This stub does neither.
        while (longSide / (sampleSize * 2) >= LONG_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        // With no target set, this stub uses the app's internal cache directory. The library uses
        // the external cache directory under the same folder name.
        File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("cannot write " + out);
            }
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }
}
