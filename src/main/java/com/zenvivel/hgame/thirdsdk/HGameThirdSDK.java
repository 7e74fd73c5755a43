/*
 * Methods the game calls on the third-party SDK: application-level setup, account and payment
 * actions, and relays of the host activity's lifecycle, result and configuration callbacks, so an
 * implementation can react to them without owning the activity.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏调用的第三方SDK接口
 */
public interface HGameThirdSDK {

      void attachBaseContext(Application app);

      void initInApplication(Application app);

      void init();

      void onCreate(Activity context, Bundle savedInstanceState);

      void login();

      void relogin();

      /**
       * payInfo, like roleinfo below, is an opaque string whose format only the implementation
       * knows.
       */
      void pay(String payInfo);

      void reportRoleInfo(String roleinfo);

      void exitApplication();

      void onResume();

      void onPause();

      void onStart();

      void onStop();

      void onRestart();

      void onDestroy();

      void onConfigurationChanged(Configuration newConfig);

      void onNewIntent(Intent intent);

      void onActivityResult(int requestCode, int resultCode, Intent data);

      void onSaveInstanceState(Bundle outState);

      void onRestoreInstanceState(Bundle savedInstanceState);

      void switchAccount();

      void initPay();

      void initLogin();

      void onApplicationConfigurationChanged(Configuration newConfig);
}
