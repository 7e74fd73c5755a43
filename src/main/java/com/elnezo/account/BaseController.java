package com.elnezo.account;

import android.content.Context;

import com.elnezo.account.model.Account;

public class BaseController {

    public interface SigninCallBack {
        void callback(boolean isSuccess, String msg);
    }

    public static void signInCallBack(SigninCallBack callBack, String msg, boolean status) {
        callBack.callback(status, msg);
    }

    /**
     * Stores the cookie that later requests send and the pay page gets.
     */
    public static void saveSigninCookie(String signinCookie, Context context) {
        Account.getExistedInstance().setUserInfo(15, signinCookie, context);
    }
}
