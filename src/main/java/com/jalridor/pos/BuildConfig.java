package com.jalridor.pos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.jalridor.pos";
  public static final Boolean ENVIRONMENT = true;
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 237;
  public static final String VERSION_NAME = "2.3.7";
  public static final String RELEASE_TIME = "2023-12-28 03:57:08";
  public static final boolean DEBUG = false;
}
