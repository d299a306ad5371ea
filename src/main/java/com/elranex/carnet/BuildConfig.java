package com.elranex.carnet;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elranex.carnet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "market";
  public static final int VERSION_CODE = 302160513;
  public static final String VERSION_NAME = "3.02.160513.1";
  // Useful constants for debugging:
  public static final boolean LOG_DEBUG = DEBUG;
}
