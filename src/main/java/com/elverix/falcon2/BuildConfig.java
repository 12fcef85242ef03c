package com.elverix.falcon2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elverix.falcon2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 21800;
  public static final String VERSION_NAME = "v2.18.0";
  // Field from the project
  public static final String BUILD_TIMESTAMP = "20191119035534";
  public static final String BUILD_COMMIT_ID = "2e7003ab";
  public static final String BUILD_GIT_BRANCH = "release/elverix/falcon_v2.18.0";
}
