/*
 * Loads the gift list and refreshes a single gift through GiftProxy, reporting to one GiftCallback
 * that has a separate method for each request. An empty payload fails locally without a request:
 * getGift reports a null list, and refreshGift reports -1 for the error code and both counts. For
 * getGift a successful HTTP status alone counts as success, while refreshGift passes the server's
 * own code through instead of reducing it to a flag.
 */
package com.elnezo.account.floating.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包
 */
public class GiftController {

    private GiftProxy proxy;

    public GiftController() {
        proxy = new GiftProxy();
    }

    public void getGift(final Context mContext, String data, final GiftCallback callback) {
        if (!TextUtils.isEmpty(data)) {
            proxy.getGift(data, new HttpCallback() {
                @Override
                public void callback(int state, ResponseCluster result) {
                    boolean success = false;
                    String msg = "网络连接失败，请重试";
                    // On a failed status the listener receives this empty list, whereas an empty
                    // payload yields null.
                    List<GiftInfo> infos = new ArrayList<>();
                    if (NetUtils.isSuccessResponseCode(state)) {
                        GiftCallResult response = (GiftCallResult) result;
                        // Success here depends only on the status check; the body's own code is
                        // not inspected.
                        success = true;
                        msg = response.msg;
                        infos = response.infos;
                    }
                    giftCallBack(callback, success, msg, infos);
                }
            }, mContext, GiftCallResult.class);
        } else {
            giftCallBack(callback, false, "用户名不存在", null);
        }
    }

    public void refreshGift(final Context mContext, String data, final GiftCallback callback) {
        if (!TextUtils.isEmpty(data)) {
            proxy.refreshGift(data, new HttpCallback() {
                @Override
                public void callback(int state, ResponseCluster result) {
                    // -1 marks fields that were not filled from a server response. It covers a
                    // failed status here and, through the else branch, an empty payload; giftcode
                    // stays null in both cases.
                    int errcode = -1;
                    String msg = "网络连接失败，请重试";
                    String giftcode = null;
                    int giftsend = -1;
                    int gifttotal = -1;
                    if (NetUtils.isSuccessResponseCode(state)) {
                        RefreshGiftCallResult response = (RefreshGiftCallResult) result;
                        errcode = response.code;
                        msg = response.msg;
                        giftcode = response.giftCode;
                        giftsend = response.giftSend;
                        gifttotal = response.giftTotal;
                    }
                    refreshCallBack(callback, errcode, msg, giftcode, giftsend, gifttotal);
                }
            }, mContext, RefreshGiftCallResult.class);
        } else {
            refreshCallBack(callback, -1, "用户名或礼包不存在", null, -1, -1);
        }
    }

    /**
     * 监听器
     */
    public interface GiftCallback {
        /**
         * An implementer has to supply both methods, even if it only issues one kind of request.
         */
        void giftResult(boolean isSuccess, String msg, List<GiftInfo> infos);

        void refreshGiftResult(int errcode, String msg, String giftcode, int giftsend, int gifttotal);
    }

    private void giftCallBack(GiftCallback callback, boolean isSuccess, String msg, List<GiftInfo> infos) {
        if (callback != null) {
            callback.giftResult(isSuccess, msg, infos);
        }
    }

    private void refreshCallBack(GiftCallback callback, int errcode, String msg, String giftcode, int giftsend, int gifttotal) {
        if (callback != null) {
            callback.refreshGiftResult(errcode, msg, giftcode, giftsend, gifttotal);
        }
    }
}
