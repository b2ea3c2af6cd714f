package org.cyvolor.shikiapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rip.shikimori.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DarkShiki";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "alpha-0.8.0";
  public static final String USER_AGENT = "DarkShiki";
}
