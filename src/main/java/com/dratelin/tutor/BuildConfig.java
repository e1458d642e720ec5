package com.dratelin.tutor;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dratelin.tutor";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.7";
  public static final int VERSION_CODE = 39;
}
