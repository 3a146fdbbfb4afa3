package com.draralio.tech.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "tv.draralio.qianpai.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qianpai";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "2.5.4.7";
}
