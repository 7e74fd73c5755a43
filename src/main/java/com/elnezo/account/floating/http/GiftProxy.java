package com.elnezo.account.floating.http;

import android.content.Context;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

public class GiftProxy {
    /**
     * 礼包列表
     */
    public void getGift(String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        post("getGift", data, httpCallback, context, responseCluster);
    }

    /**
     * 领取礼包
     */
    public void refreshGift(String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        post("refreshGift", data, httpCallback, context, responseCluster);
    }

    private void post(String d, String data, HttpCallback httpCallback, Context context,
            Class<? extends ResponseCluster> responseCluster) {
        new HttpTransactionBuilder(context)
                .setURL("https://assistant.example/index.php?c=sdkApi&d=" + d)
                .putParam("data", data).putParam("platform", PhoneData.PLATFORM)
                .setParseTo(responseCluster).setCallback(httpCallback).build().execute();
    }
}
