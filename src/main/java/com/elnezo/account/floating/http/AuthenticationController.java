/*
 * Sends a non-empty authentication payload through AuthenticationProxy and reports a success flag
 * and message to an AuthenCallback, storing the returned birthday on the shared Account when the
 * server accepts it. An empty payload skips the network and fails at once with the local "认证失败"
 * message. Every path ends in authencallback, which ignores a null listener.
 */
package com.elnezo.account.floating.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.account.model.Account;
import com.elnezo.account.model.CommonCallResult;
import com.elnezo.http.AuthenticationProxy;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

/**
 * 认证
 */
public class AuthenticationController {

    private AuthenticationProxy proxy;

    public AuthenticationController() {
        proxy = new AuthenticationProxy();
    }

    public void authentication(final Context mContext, String data, final AuthenCallback callback) {
        if (!TextUtils.isEmpty(data)) {
            proxy.authentication(data, new HttpCallback() {
                @Override
                public void callback(int state, ResponseCluster result) {
                    boolean success = false;
                    String msg = "网络连接失败，请重试";
                    // Success needs both a success HTTP status from NetUtils and a parsed body
                    // whose code is 200. The network-failure text remains only when the status
                    // fails or no body was parsed; otherwise the server's own message is passed
                    // on, even for a non-200 code.
                    if (NetUtils.isSuccessResponseCode(state)) {
                        CommonCallResult response = (CommonCallResult) result;
                        if (response != null && response.code == 200) {
                            success = true;
                            // Only a non-empty birthday overwrites user-info slot 17, so an
                            // accepted response without one leaves the stored value alone.
                            if(!TextUtils.isEmpty(response.birthday))
                            Account.getExistedInstance().setUserInfo(17, response.birthday, mContext);
                        }
                        if (response != null)
                            msg = response.msg;
                    }
                    authencallback(callback, success, msg);
                }
            }, mContext, CommonCallResult.class);
        } else {
            authencallback(callback, false, "认证失败");
        }
    }


    /**
     * 监听器
     */
    public interface AuthenCallback {
        void authenCallback(boolean isSuccess, String msg);
    }

    private void authencallback(AuthenCallback callback, boolean isSuccess, String msg) {
        if (callback != null) {
            callback.authenCallback(isSuccess, msg);
        }
    }
}
