/*
 * Changes the account password through one of two endpoints and reports a success flag plus a
 * message to a SigninCallBack. The overload taking one encoded data string posts it with the
 * platform tag and treats a response code of 0 as success. The overload taking old and new
 * passwords sends the stored sign-in cookie as a header and, on success, hands the cookie returned
 * by the server to BaseController's saveSigninCookie. Both build the request with
 * HttpTransactionBuilder, set the result class to parse into, attach the callback and then
 * execute.
 */
package com.elnezo.account.floating.http;

import android.content.Context;

import com.elnezo.account.BaseController;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.SigninCallResult;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.NetUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;

/**
 * 修改密码
 */
public class ChangePasswordController extends BaseController {

    public void changePassword(Context mContext, String data, final SigninCallBack changeResultCallBack) {
        HttpTransactionBuilder builder = new HttpTransactionBuilder(mContext);
        builder.setURL("https://assistant.example/index.php?c=sdkApi&d=updatePassword");
        builder.putParam("data", data);
        builder.putParam("platform", PhoneData.PLATFORM);
        builder.setParseTo(ChangePasswordCallResult.class);
        builder.setCallback(new HttpCallback() {
            @Override
            public void callback(int state, ResponseCluster result) {
                // At the HTTP level only an exact status of 200 passes here; any other status,
                // including other 2xx codes, keeps the network-failure message.
                boolean isSuccess = state == 200;
                String msg = "网络连接失败，请重试";
                if (isSuccess) {
                    ChangePasswordCallResult response = (ChangePasswordCallResult) result;
                    if (response != null && response.code == 0) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                    if (response != null) {
                        msg = response.msg;
                    }
                }


                if (changeResultCallBack != null) {
                    changeResultCallBack.callback(isSuccess, msg);
                }
            }
        });
        builder.build().execute();

    }

    public void changePassword(Context mContext, String oldpassword, String newpassword, final SigninCallBack changeResultCallBack) {
        HttpTransactionBuilder builder = new HttpTransactionBuilder(mContext);
        builder.setURL("https://passport.example/clientapi/password");
        // The sign-in cookie held in user-info slot 15 is sent as the request header.
        String signinCookie = Account.getExistedInstance().getUserInfo(15, mContext);
        builder.putParam("password", oldpassword);
        builder.putParam("password_new", newpassword);
        builder.setHeader(signinCookie);
        builder.setParseTo(SigninCallResult.class);
        builder.setCallback(new HttpCallback() {
            @Override
            public void callback(int state, ResponseCluster result) {
                // This overload accepts any code that NetUtils counts as a success, then requires
                // isOk on the parsed body.
                boolean isSuccess = NetUtils.isSuccessResponseCode(state);
                String msg = "网络连接失败，请重试";
                if (isSuccess) {
                    SigninCallResult response = (SigninCallResult) result;
                    if (response != null && response.isOk()) {
                        isSuccess = true;
                        //修改密码成功后，更新签名
                        saveSigninCookie(response.signinCookie, mContext);
                    } else {
                        isSuccess = false;
                    }
                    // A parsed body supplies the message even when isOk fails, so the server's own
                    // reason reaches the listener.
                    if (response != null) {
                        msg = response.msg;
                    }
                }

                if (changeResultCallBack != null) {
                    changeResultCallBack.callback(isSuccess, msg);
                }
            }
        });
        builder.build().execute();

    }

}
