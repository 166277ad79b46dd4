package com.zalleria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.papaya.peacock.photo.frames";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "other1";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "2.3";
}
