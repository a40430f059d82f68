package com.Brivovo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Brivovo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rnsoufeel";
  public static final int VERSION_CODE = 113;
  public static final String VERSION_NAME = "2.8.4";
}
