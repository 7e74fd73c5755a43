/*
 * A minimal host game. onCreate builds the SDK with this activity as both the host and the result
 * callback, plus a JSON config naming the game, then calls init and then login. Each callback only
 * prints its name, and login success also prints the login data as a URL.
 */
package com.zenvivel.example;

import android.app.Activity;
import android.os.Bundle;

import com.zenvivel.hgame.thirdsdk.HGameResultCallback;
import com.zenvivel.hgame.thirdsdk.HGameThirdSDKImpl;

/**
 * The example game: the host's part of the SDK, and no more.
 */
public class GameActivity extends Activity implements HGameResultCallback {
    private HGameThirdSDKImpl sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is a JSON object whose GAME_ID names the game.
        sdk = new HGameThirdSDKImpl(this, this, "{\"GAME_ID\":\"example-game\"}");
        sdk.init();
        sdk.login();
    }

    public void onInitSuccess() {
        System.out.println("game: onInitSuccess");
    }

    public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData loginData) {
        System.out.println("game: onLoginSuccess " + loginData.toUrl());
    }

    public void onLoginFail() {
        System.out.println("game: onLoginFail");
    }

    public void onPaySuccess() {
        System.out.println("game: onPaySuccess");
    }

    public void onPayFail() {
        System.out.println("game: onPayFail");
    }

    public void onExit() {
        System.out.println("game: onExit");
    }
}
