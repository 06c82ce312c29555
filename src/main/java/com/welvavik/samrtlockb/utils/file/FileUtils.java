package com.welvavik.samrtlockb.utils.file;

import android.os.Environment;

public class FileUtils {

    /**
     * @return true when the external storage is mounted for reading and writing
     */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
