/*
 * Callbacks the game supplies to learn of init, login, payment and exit outcomes.
 */
package com.zenvivel.hgame.thirdsdk;

/**
 * 游戏实现的结果回调
 */
public interface HGameResultCallback {

      void onInitSuccess();

      void onLoginSuccess(HGameThirdSDKImpl.PTLoginData loginData);

      void onLoginFail();

      void onPaySuccess();

      void onPayFail();

      void onExit();
}
