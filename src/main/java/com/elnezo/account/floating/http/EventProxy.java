package com.elnezo.account.floating.http;

import android.content.Context;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class EventProxy {
    /**
     * 活动列表
     */
    public void getEvent(String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        post("getEvent", data, httpCallback, context, responseCluster);
    }

    /**
     * 活动提示
     */
    public void getEventDialog(String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        post("getEventDialog", data, httpCallback, context, responseCluster);
    }

    private void post(String d, String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        new HttpTransactionBuilder(context)
                .setURL("https://assistant.example/index.php?c=sdkApi&d=" + d)
                .putParam("data", data).putParam("platform", PhoneData.PLATFORM)
                .setParseTo(responseCluster).setCallback(httpCallback).build().execute();
    }
}
