package com.braletor;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean RC;
  public static final String FLAVOR;
  public static final String FLAVOR_channel;
  public static final String FLAVOR_game;
  public static final String FLAVOR_gametype;
  public static final String APPLICATION_ID;
  public static final String BUILD_TYPE;
  public static final int VERSION_CODE;
  public static final String VERSION_NAME;
  // custom fields
  public static final String CLASS_NAME;
  public static final String SUPER_CLASS_NAME;
  public static final String CLASS_PATH;
  public static final String SUPER_CLASS_PATH;
  public static final String VENDOR;
  static {
    RC = false;
    FLAVOR = "guopanDdtomcatCocos2d";
    FLAVOR_channel = "guopan";
    FLAVOR_game = "ddtomcat";
    FLAVOR_gametype = "cocos2d";
    APPLICATION_ID = "com.jinkedd.guopan";
    BUILD_TYPE = "release";
    VERSION_CODE = 1;
    VERSION_NAME = "1.0.2";
    // custom
    CLASS_NAME = "WXEntryActivity";
    SUPER_CLASS_NAME = "";
    CLASS_PATH = "com.jinkedd.guopan.wxapi";
    SUPER_CLASS_PATH = "";
    VENDOR = "guopan";
  }
}
