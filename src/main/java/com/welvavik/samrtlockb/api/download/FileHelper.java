/*
 * Returns the AppManager temp data directory, creating it if it is missing, but only when
 * FileUtils.checkSDCard() passes.
 */
package com.welvavik.samrtlockb.api.download;

import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.file.FileUtils;

import java.io.File;

public class FileHelper {
  public static String getDownloadApkCachePath(){
    String destFileDir = null;
    if (FileUtils.checkSDCard()) {
      destFileDir = AppManager.getInstance().DEFAULT_DATA_TEMP;
      File file = new File(destFileDir);
      if(!file.exists()){
        file.mkdirs();
      }
    }
    // Null means the storage check failed, so callers must handle a null path.
    return destFileDir;
  }
}
