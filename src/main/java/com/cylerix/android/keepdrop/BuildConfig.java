package com.cylerix.android.keepdrop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cylerix.android.keepdrop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "out";
  public static final int VERSION_CODE = 10103005;
  public static final String VERSION_NAME = "1.3.5";
  public static final String BASE_URL = System.getProperty("keepdrop.server", "http://webapi.example/");
  public static final String DATA_STATISTICS_URL = System.getProperty("keepdrop.server") != null ? System.getProperty("keepdrop.server") + "cm/api/" : " http://stats.example/cm/api/";
  public static final boolean TEST_MODE = false;
  public static final String GAME_ID_EN = "YOUR_GAME_ID_EN";
  public static final String GAME_ID_RU = "YOUR_GAME_ID_RU";
  public static final String GAME_ID_MY = "YOUR_GAME_ID_MY";
  public static final String GAME_ID_ID = "YOUR_GAME_ID_ID";
  public static final String GAME_ID_TH = "YOUR_GAME_ID_TH";
  public static final String GAME_ID_VN = "YOUR_GAME_ID_VN";
  public static final String GAME_ID_CN = "YOUR_GAME_ID_CN";
  public static final String GAME_ID_ARB = "YOUR_GAME_ID_ARB";
  public static final String GAME_ID_ES = "YOUR_GAME_ID_ES";
  public static final String GAME_ID_TR = "YOUR_GAME_ID_TR";
  public static final String GAME_ID_PT = "YOUR_GAME_ID_PT";
}
