/*
 * Lazily builds one OkHttpClient and returns that same instance on later calls.
 */
package com.welvavik.samrtlockb.api.download;

import okhttp3.OkHttpClient;

public class MyHttp {
  private static OkHttpClient client;
  public static OkHttpClient getHttpClient() {
    if (client == null) {
      client = new OkHttpClient();
    }
    return client;
  }
}
