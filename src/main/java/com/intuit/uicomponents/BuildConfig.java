package com.intuit.uicomponents;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.intuit.uicomponents";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final boolean CHECK_ENABLED = true;
  // Field from default config.
  public static final int VERSION_CODE = 1;
  // Field from default config.
  public static final String VERSION_NAME = "4.19.12";
}
