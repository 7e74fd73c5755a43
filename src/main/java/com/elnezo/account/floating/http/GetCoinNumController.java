/*
 * Fetches the signed-in user's coin balance and delivers success, message and count to a
 * GetResultCallback. It wraps the SDK info for the game id kept in PreferebceManager in a JSON
 * object, encodes that with DataUtils.strCode, and passes the result with the slot-15 sign-in
 * cookie to SigninProxy. If building that payload throws or yields an empty string, no request is
 * sent and the listener gets a local failure.
 */
package com.elnezo.account.floating.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.CoinCallResult;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SigninProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取金币数量
 */
public class GetCoinNumController {

    public void getCoinNum(final Context mContext, final GetResultCallback callback) {
        String signinCookie = Account.getExistedInstance().getUserInfo(15, mContext);
        SigninProxy proxy = new SigninProxy();
        String sdkInfo = null;
        try {
            JSONObject o = new JSONObject();
            PreferebceManager manager = new PreferebceManager(mContext);
            String appKey = manager.getGameId();
            String sdkInfoTmp = DataUtils.getSDKInfo(appKey, mContext).toString();
            o.put("sdkInfo", sdkInfoTmp);
            // A JSONException leaves sdkInfo null, which the emptiness check below turns into the
            // immediate "获取失败" result with a count of 0.
            sdkInfo = DataUtils.strCode(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(sdkInfo)) {
            proxy.getCoinNum(sdkInfo, signinCookie, new HttpCallback() {
                @Override
                public void callback(int state, ResponseCluster result) {
                    boolean isSuccess = false;
                    int coinnum = 0;
                    String msg = "网络连接失败，请重试";
                    if (NetUtils.isSuccessResponseCode(state)) {
                        CoinCallResult response = (CoinCallResult) result;
                        if (response != null && response.isOk()) {
                            isSuccess = true;
                        }
                        // The message and coin count come from any parsed body, even one that isOk
                        // rejects. Without a body the count stays 0, so a zero balance and a
                        // failed call give the same number and only isSuccess tells them apart.
                        if (response != null) {
                            msg = response.msg;
                            coinnum = response.coinNum;
                        }
                    }
                    getCallBack(callback, isSuccess, msg, coinnum);
                }
            }, mContext, CoinCallResult.class);
        } else {
            getCallBack(callback, false, "获取失败", 0);
        }
    }

    /**
     * 监听器
     */
    public interface GetResultCallback {
        void getResult(boolean isSuccess, String msg, int coinnum);
    }

    private void getCallBack(GetResultCallback callback, boolean isSuccess, String msg, int coinnum) {
        if (callback != null) {
            callback.getResult(isSuccess, msg, coinnum);
        }
    }
}
