/*
 * Wraps the phone-binding HTTP requests of BindTelProxy so that each reports back through
 * SigninCallBack as a message and a success flag. All six methods follow the same path: read the
 * token, hand the request to the proxy with CommonCallResult.class as the response type, then in
 * the HttpCallback reduce the error code and parsed result to (msg, status). That pair is passed
 * on through signInCallBack from BaseController.
 */
package com.elnezo.account.floating;

import android.content.Context;

import com.elnezo.account.BaseController;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.CommonCallResult;
import com.elnezo.http.BindTelProxy;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

/**
 * Phone bind and change requests. Each call reads the stored account token with getUserInfo(15,
 * context) itself. Any phone argument is sent alongside that stored token.
 */
public class BindTelController extends BaseController {
    /**
     * Created once in the constructor and reused for every request this controller sends.
     */
    private BindTelProxy proxy;
    /**
     * Kept for the controller's lifetime; it is used both to read the token and for every proxy
     * request.
     */
    private Context context;

    public BindTelController(Context context) {
        this.context = context;
        proxy = new BindTelProxy();
    }

    public void sendBindCode(String phone, final SigninCallBack callBack) {
        String token = Account.getExistedInstance().getUserInfo(15, context);
        proxy.sendBindCode(token, phone, new HttpCallback() {
            @Override
            public void callback(int errorcode, ResponseCluster response) {
                // status turns true only when the error code counts as success and a non-null
                // result reports isOk(). A transport failure leaves status false and the default
                // network-failure text in msg.
                boolean status = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(errorcode)) {
                    // The cast holds because CommonCallResult.class is passed as the response type
                    // below; a null response skips both checks.
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        status = true;
                    }
                    // result.msg replaces the default even when isOk() is false, so a refusal
                    // reaches the caller with the server's text rather than the network message.
                    if (result != null)
                        msg = result.msg;

                }
                // With a null callBack the request is still sent and only its outcome is dropped.
                if (callBack != null)
                    signInCallBack(callBack, msg, status);
            }
        }, context, CommonCallResult.class);
    }

    /**
     * Takes no phone: only the stored token is sent, with the same result handling as
     * sendBindCode.
     */
    public void sendVerifyCode(final SigninCallBack callBack) {
        String token = Account.getExistedInstance().getUserInfo(15, context);
        proxy.sendVerifyCode(token, new HttpCallback() {
            @Override
            public void callback(int errorcode, ResponseCluster response) {
                boolean status = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(errorcode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        status = true;
                    }
                    if (result != null)
                        msg = result.msg;
                }
                if (callBack != null)
                    signInCallBack(callBack, msg, status);
            }
        }, context, CommonCallResult.class);
    }

    /**
     * code is sent with the token; status is true only when the server's result reports isOk().
     */
    public void checkVerifyCode(String code, final SigninCallBack callBack) {
        String token = Account.getExistedInstance().getUserInfo(15, context);
        proxy.checkVerifyCode(token, code, new HttpCallback() {
            @Override
            public void callback(int errorcode, ResponseCluster response) {
                boolean status = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(errorcode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        status = true;
                    }
                    if (result != null)
                        msg = result.msg;

                }
                if (callBack != null)
                    signInCallBack(callBack, msg, status);
            }
        }, context, CommonCallResult.class);
    }

    /**
     * token is the stored account token; phone and code come from the caller.
     */
    public void sendEditCode(String phone, String code, final SigninCallBack callBack) {
        // phone and code go out together in one request, unlike sendBindCode and checkVerifyCode,
        // which each send only one of them.
        String token = Account.getExistedInstance().getUserInfo(15, context);
        proxy.sendEditCode(token, phone, code, new HttpCallback() {
            @Override
            public void callback(int errorcode, ResponseCluster response) {
                boolean status = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(errorcode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        status = true;
                    }
                    if (result != null)
                        msg = result.msg;
                }
                if (callBack != null)
                    signInCallBack(callBack, msg, status);
            }
        }, context, CommonCallResult.class);
    }

    /**
     * Binds using the sms code; the stored token is sent first and the caller's phone second.
     */
    public void bindTel(String phone, String sms, final SigninCallBack callBack) {
        // Same (msg, status) reduction as sendBindCode; signInCallBack receives only those two
        // values, so callers tell bind from edit only by which method they called.
        String token = Account.getExistedInstance().getUserInfo(15, context);
        proxy.bindTel(token, phone, sms, new HttpCallback() {
            @Override
            public void callback(int errorcode, ResponseCluster response) {
                boolean status = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(errorcode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        status = true;
                    }
                    if (result != null)
                        msg = result.msg;
                }
                if (callBack != null)
                    signInCallBack(callBack, msg, status);
            }
        }, context, CommonCallResult.class);
    }

    /**
     * Takes the same arguments as bindTel and sends them in the same order, but through
     * proxy.editTel.
     */
    public void editTel(String phone, String sms, final SigninCallBack callBack) {
        String token = Account.getExistedInstance().getUserInfo(15, context);
        proxy.editTel(token, phone, sms, new HttpCallback() {
            @Override
            public void callback(int errorcode, ResponseCluster response) {
                boolean status = false;
                String msg = "网络连接失败，请重试";
                if (NetUtils.isSuccessResponseCode(errorcode)) {
                    CommonCallResult result = (CommonCallResult) response;
                    if (result != null && result.isOk()) {
                        status = true;
                    }
                    if (result != null)
                        msg = result.msg;

                }
                if (callBack != null)
                    signInCallBack(callBack, msg, status);
            }
        }, context, CommonCallResult.class);
    }

}
