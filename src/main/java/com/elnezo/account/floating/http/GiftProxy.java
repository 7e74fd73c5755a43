/*
 * Posts the gift requests through SigninProxy.postSdkApi: getGift for the list and refreshGift to
 * claim one. The caller's data, callback and result class pass through unchanged, and the fourth
 * argument is null in both.
 */
package com.elnezo.account.floating.http;

import android.content.Context;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SigninProxy;

public class GiftProxy {
    /**
     * 礼包列表
     */
    public void getGift(String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        SigninProxy.postSdkApi("getGift", data, null, httpCallback, context, responseCluster);
    }

    /**
     * 领取礼包
     */
    public void refreshGift(String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        SigninProxy.postSdkApi("refreshGift", data, null, httpCallback, context, responseCluster);
    }
}
