package com.zenvivel.hgame.thirdsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvivel.hgame.thirdsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
      public static final String GAME_ID= "GAME_ID";

      public static final String LOGIN_UID= "uid";

      public static final String LOGIN_TOKEN= "token";

      public static final String PAY_LISTINFO= "listInfo";

      public static final String PAY_GAMEID= "gameId";

      public static final String PAY_MONEY= "money";
}
