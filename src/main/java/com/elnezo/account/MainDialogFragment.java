/*
 * The sign-in dialog. It inflates a layout looked up by name and checks that account and password
 * are filled. It then posts them through SigninProxy. On a successful reply it stores the cookie,
 * uid, username and phone in Account, sets UserClient.signedInUser and posts CloseEvent. Closing
 * by the close icon or by cancelling posts MainDialogCloseEvent instead and leaves signedInUser as
 * it was.
 */
package com.elnezo.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.drareria.user.User;
import com.drareria.user.UserClient;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.SigninCallResult;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.account.model.event.MainDialogCloseEvent;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SigninProxy;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * 登录对话框
 */
public class MainDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 keeps the default dialog theme and drops only the title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context, not the activity, is what the click listeners and the HTTP
        // callback below capture.
        final Context context = getActivity().getApplicationContext();
        View view = inflater.inflate(Utils.getLayout(context, "dialog_signin"), container, false);
        final EditText etAccount = (EditText) view.findViewById(Utils.getId(context, "et_account"));
        final EditText etPassword = (EditText) view.findViewById(Utils.getId(context, "et_password"));
        view.findViewById(Utils.getId(context, "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not trigger onCancel, so the close event must be posted here as
                // well.
                dismiss();
                EventBus.getDefault().post(new MainDialogCloseEvent());
            }
        });
        view.findViewById(Utils.getId(context, "btn_signin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is not, so spaces in a password are
                // sent as typed.
                String username = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                new SigninProxy().signIn(username, password, new HttpCallback() {
                    @Override
                    public void callback(int statusCode, ResponseCluster responseCluster) {
                        SigninCallResult result = (SigninCallResult) responseCluster;
                        // A non-success HTTP status shows a fixed retry message, while a success
                        // status with a reply whose isOk is false shows the server's msg.
                        if (!NetUtils.isSuccessResponseCode(statusCode) || !result.isOk()) {
                            Toast.makeText(context, NetUtils.isSuccessResponseCode(statusCode) ? result.msg
                                    : "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The cookie (slot 15) and the uid, username and phone (slots 1, 2 and 3)
                        // are stored before signedInUser is set and CloseEvent is posted, so they
                        // are already in Account when the event goes out; FloatingActivity later
                        // reads slots 2 and 3 back.
                        BaseController.saveSigninCookie(result.signinCookie, context);
                        Account account = Account.getExistedInstance();
                        account.setUserInfo(1, result.uid, context);
                        account.setUserInfo(2, result.username, context);
                        account.setUserInfo(3, result.phone, context);
                        UserClient.signedInUser = new User(result.uid);
                        EventBus.getDefault().post(new CloseEvent());
                    }
                }, context, SigninCallResult.class);
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, e.g. by a back press, posts the same close event as the close icon.
        EventBus.getDefault().post(new MainDialogCloseEvent());
    }
}
