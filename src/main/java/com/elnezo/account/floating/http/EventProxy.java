/*
 * Posts the two event requests through SigninProxy.postSdkApi, naming the API as getEvent or
 * getEventDialog. The caller's data, callback and result class pass through unchanged, and the
 * fourth argument is null in both.
 */
package com.elnezo.account.floating.http;

import android.content.Context;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SigninProxy;

public class EventProxy {
    /**
     * 活动列表
     */
    public void getEvent(String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        SigninProxy.postSdkApi("getEvent", data, null, httpCallback, context, responseCluster);
    }

    /**
     * 活动提示
     */
    public void getEventDialog(String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        SigninProxy.postSdkApi("getEventDialog", data, null, httpCallback, context, responseCluster);
    }
}
