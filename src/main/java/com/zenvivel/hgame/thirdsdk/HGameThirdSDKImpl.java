/*
 * Adapts an account and payment SDK to the HGameThirdSDK interface. login and pay forward to
 * UserClient and PayClient and report outcomes through HGameResultCallback, while most lifecycle
 * hooks are empty. The three-argument constructor parses its config JSON once for GAME_ID, which
 * both login and pay send. The no-argument constructor leaves context, callback and config null,
 * so init, login, pay and exitApplication need the other constructor.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnezo.account.model.Account;
import com.elnezo.util.Game2345SDK;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.drareria.pay.PayCallback;
import com.drareria.pay.PayClient;
import com.drareria.user.SigninCallback;
import com.drareria.user.User;
import com.drareria.user.UserClient;

import java.util.HashMap;
import java.util.Map;

public class HGameThirdSDKImpl implements HGameThirdSDK {

      /**
       * Gson model of reported role data; type takes ROLE_TYPE_LOGIN, ROLE_TYPE_CREATE or
       * ROLE_TYPE_UPGRADE (0, 1, 2).
       */
      public class PTRoleInfo {
            public static final int ROLE_TYPE_LOGIN = 0;
            public static final int ROLE_TYPE_CREATE = 1;
            public static final int ROLE_TYPE_UPGRADE = 2;

            @SerializedName("type")
            public int type; // 0角色登陆 1角色创建 2角色升级
            @SerializedName("rolelevel")
            public int rolelevel;
            @SerializedName("serverid")
            public String serverid = "";
            @SerializedName("servername")
            public String servername = "";
            @SerializedName("roleid")
            public String roleid = ""; // 服务器上的角色id
            @SerializedName("rolename")
            public String rolename = "";
      }

      // 加载配置信息
      public class PTConfig {
            /**
             * Only the GAME_ID key of the config JSON is read, into gameid.
             */
            @SerializedName("GAME_ID")
            public String gameid = "";
      }

      // 登陆返回时关键信息存储的data
      public class PTLoginData {
            /**
             * The keys used are LOGIN_TOKEN ("token") and LOGIN_UID ("uid"); setting a key again
             * replaces its value.
             */
            private HashMap<String, String> keyValueMap = new HashMap<String, String>();

            public void setValue(String key, String value) {
                  keyValueMap.put(key, value);
            }

            /**
             * Joins the entries as a query string, with "?" before the first and "&" before the
             * rest, unencoded and in HashMap order. For example, token=abc and uid=7 give
             * "?token=abc&uid=7" or "?uid=7&token=abc". An empty map gives an empty string.
             */
            public String toUrl() {
                  StringBuffer sb = new StringBuffer();
                  int index = 0;
                  for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
                        if (index == 0) {
                              sb.append("?");
                        } else {
                              sb.append("&");
                        }
                        sb.append(entry.getKey());
                        sb.append("=");
                        sb.append(entry.getValue());
                        ++index;
                  }
                  return sb.toString();
            }

      }

      public class PTPayData {
            @SerializedName("money")
            public String money;
            @SerializedName("listInfo")
            public String listInfo;
            @SerializedName("gameId")
            public String gameId;
      }

      private String mConfigJsonStr;
      private PTConfig mConfig;
      private HGameResultCallback mResultCallback;
      private Activity mContext;

      public HGameThirdSDKImpl(Activity context, HGameResultCallback listener, String configJson) {
            mResultCallback = listener;
            mContext = context;
            mConfigJsonStr = configJson;
            mConfig = parseConfig(configJson);
      }

      public HGameThirdSDKImpl() {

      }

      @Override
      public void attachBaseContext(Application app) {
      }

      @Override
      public void initInApplication(Application app) {
      }

      /**
       * Reports init success at once, with no setup of its own.
       */
      @Override
      public void init() {
            // 初始化完成方法
            mResultCallback.onInitSuccess();
      }

      @Override
      public void onCreate(Activity context, Bundle savedInstanceState) {
      }

      /**
       * 启动登陆接口
       */
      @Override
      public void login() {
            // On success, the login data gets the token from getUserInfo(15, ...) and the user's
            // uId, the callback receives it, and then the floating view is shown. On failure only
            // onLoginFail is called.
            new UserClient().signIn(mContext, new SigninCallback() {
                  public void signInResult(boolean isSuccess, User user) {
                        if (isSuccess) {
                              PTLoginData loginData = new PTLoginData();
                              // 获取关键信息
                              loginData.setValue(BuildConfig.LOGIN_TOKEN, Account.getExistedInstance().getUserInfo(15, mContext));
                              loginData.setValue(BuildConfig.LOGIN_UID, user.uId);
                              mResultCallback.onLoginSuccess(loginData);
                              Game2345SDK.showFloat(mContext);
                        } else {
                              mResultCallback.onLoginFail();
                        }
                  }
            }, mConfig.gameid);
      }

      /**
       * 重新登陆
       */
      @Override
      public void relogin() {
            // No state is cleared; a second sign-in simply runs.
            login();
      }

      /**
       * 启动支付
       */
      @Override
      public void pay(String payInfo) {
            // payInfo must be JSON with money, listInfo and gameId keys. money goes through
            // Float.parseFloat, so "6.00" becomes 6.0f, and a missing or non-numeric value throws
            // before PayClient is called. The game id sent comes from the config, and the info
            // string of the result is not passed on.
            PTPayData payData = new Gson().fromJson(payInfo, PTPayData.class);
            new PayClient().pay(mContext, new PayCallback() {
                  public void payResult(boolean isSuccess, String info) {
                        if (isSuccess) {
                              mResultCallback.onPaySuccess();
                        } else {
                              mResultCallback.onPayFail();
                        }
                  }
            }, mConfig.gameid, payData.listInfo, Float.parseFloat(payData.money), false);
      }

      /**
       * 解析角色信息
       */
      @Override
      public void reportRoleInfo(String roleinfo) {
            PTRoleInfo roleInfo = new Gson().fromJson(roleinfo, PTRoleInfo.class);
      }

      /**
       * 退出游戏
       */
      @Override
      public void exitApplication() {
            // Exit only forwards onExit; no SDK teardown happens here.
            mResultCallback.onExit();
      }

      /**
       * Null or empty input yields a null config; otherwise Gson fills PTConfig from the JSON.
       */
      private PTConfig parseConfig(String configJson) {
            if (TextUtils.isEmpty(configJson)) {
                  return null;
            }

            return new Gson().fromJson(configJson, PTConfig.class);
      }

      /**
       * The lifecycle hooks from here down do nothing, so activity events are not forwarded to the
       * SDK.
       */
      @Override
      public void onResume() {
      }

      @Override
      public void onPause() {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onStop() {
      }

      @Override
      public void onRestart() {
      }

      @Override
      public void onDestroy() {
      }

      @Override
      public void onConfigurationChanged(Configuration newConfig) {
      }

      @Override
      public void onNewIntent(Intent intent) {
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
      }

      @Override
      public void onSaveInstanceState(Bundle outState) {
      }

      @Override
      public void onRestoreInstanceState(Bundle savedInstanceState) {
      }

      /**
       * Account switching and pay and login initialization are no-ops; relogin is the way to sign
       * in again.
       */
      @Override
      public void switchAccount() {
      }

      @Override
      public void initPay() {
      }

      @Override
      public void initLogin() {
      }

      @Override
      public void onApplicationConfigurationChanged(Configuration newConfig) {
      }

}
