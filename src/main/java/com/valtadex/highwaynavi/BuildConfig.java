package com.valtadex.highwaynavi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valtadex.highwaynavi";
  public static final String BUILD_TYPE = "release";
  public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.41";
}
