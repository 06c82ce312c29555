/*
 * Streams an OkHttp response body into a file named name under directory path and reports the
 * outcome to subclass hooks. Every hook is posted through a Handler bound to the main Looper, so
 * progress, failure and success run on the UI thread. A request failure, or any exception while
 * writing, ends in onDownloadFailed. Each buffer read posts one progress update. After the final
 * flush, onSuccess receives the file together with the call and response. The streams are closed
 * in the finally block whatever the outcome.
 */
package com.welvavik.samrtlockb.api.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public  abstract class FileCallBack implements Callback {
  private String path;
  private String name;
  /**
   * Bound to the main Looper, so every posted hook runs on the UI thread rather than the thread
   * that invoked this callback.
   */
  private Handler handler;


  public FileCallBack(String path, String name) {
    this.path = path;
    this.name = name;
    handler   =new Handler(Looper.getMainLooper());
  }

  @Override
  public void onFailure(Call call, final IOException e) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        onDownloadFailed();
      }
    });
  }

  @Override
  public void onResponse(Call call, Response response) {
    // Each read fills at most 2048 bytes and causes one onDownloading post.
    byte[] buffer   = new byte[2 * 1024];

    final File dropDir = new File(path);
    if (!dropDir.exists()) {
      dropDir.mkdirs();
    }

    InputStream is = null;
    FileOutputStream fos = null;
    try {
      is = response.body().byteStream();
      final long total = response.body().contentLength();
      final File file   = new File(path, name);
      // Deleting an existing file means the new FileOutputStream always starts from empty content
      // instead of leftover bytes.
      if (file.exists()) {
        file.delete();
      }else {
        file.createNewFile();
      }
      fos = new FileOutputStream(file);
      long sum = 0;
      int len;
      while ((len = is.read(buffer)) != -1) {
        fos.write(buffer, 0, len);
        sum += len;
        // The float math avoids integer division. For example, 512 of 2048 bytes gives 0.25 * 100
        // = 25.
        final int progress = (int) (sum * 1.0f / total * 100);
        handler.post(new Runnable() {
          @Override
          public void run() {
            onDownloading(progress);
          }
        });
      }
      fos.flush();
      handler.post(new Runnable() {
        @Override
        public void run() {
          onSuccess(file, call, response);
        }
      });
    } catch (Exception e) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          onDownloadFailed();
        }
      });
    } finally {
      // Close errors are swallowed so that they cannot replace the result that has already been
      // posted.
      if (is != null) {
        try {
          is   .close();
        } catch (IOException e) { }
      }
      if (fos != null) {
        try {
          fos  .close();
        } catch (IOException e) { }
      }
    }
  }

  public abstract void onDownloading(int progress);

  public abstract void onDownloadFailed();

  public abstract void onSuccess(File file, Call call,Response response);

}
