/*
 * Builds and fires the SDK's requests through HttpTransactionBuilder: a password sign-in to the
 * passport server, and calls to the assistant server's sdkApi actions, of which the coin count is
 * one. Each call hands the builder the answer class and the callback that receive the reply.
 */
package com.elnezo.http;

import android.content.Context;

public class SigninProxy {
    /**
     * 账号密码登录
     */
    public void signIn(String username, String password, HttpCallback httpCallback,
                       Context context, Class<? extends ResponseCluster> responseCluster) {
        // The device's MID goes along with the credentials.
        new HttpTransactionBuilder(context)
                .setURL("https://passport.example/clientapi/login")
                .putParam("username", username).putParam("password", password)
                .putParam("mid", PhoneData.MID)
                .setParseTo(responseCluster).setCallback(httpCallback).build().execute();
    }

    /**
     * 获取金币数量
     */
    public void getCoinNum(String data, String signinCookie, HttpCallback httpCallback,
                           Context context, Class<? extends ResponseCluster> responseCluster) {
        // Goes through postSdkApi with the action name getCoinNum, so the request lands on the
        // sdkApi URL with d=getCoinNum.
        postSdkApi("getCoinNum", data, signinCookie, httpCallback, context, responseCluster);
    }

    /**
     * Posts data to the assistant server's sdkApi action d; signinCookie, when not null, goes as
     * the cookie header.
     */
    public static void postSdkApi(String d, String data, String signinCookie, HttpCallback httpCallback,
                                  Context context, Class<? extends ResponseCluster> responseCluster) {
        // The platform is sent with every action alongside the data.
        new HttpTransactionBuilder(context)
                .setURL("https://assistant.example/index.php?c=sdkApi&d=" + d)
                .putParam("data", data).putParam("platform", PhoneData.PLATFORM)
                .setHeader(signinCookie)
                .setParseTo(responseCluster).setCallback(httpCallback).build().execute();
    }
}
