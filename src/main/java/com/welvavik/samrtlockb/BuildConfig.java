package com.welvavik.samrtlockb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvavik.smartlockb.ynwyf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ynwyf";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "1.3.7";
}
