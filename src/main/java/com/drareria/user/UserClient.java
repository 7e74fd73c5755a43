package com.drareria.user;

import android.app.Activity;
import android.content.Intent;

import com.elnezo.account.SigninActivity;
import com.elnezo.http.ThreadUtils;

/**
 * Starts SigninActivity and answers once it finishes: with the user the dialog signed in, or
 * failure when it was closed.
 */
public class UserClient {
    public static final Object sLock = new Object();
    /** Set by the sign-in dialog when this sign-in succeeds. */
    public static User signedInUser;

    public void signIn(final Activity activity, final SigninCallback callback, String gameId) {
        final Intent intent = new Intent(activity, SigninActivity.class);
        intent.putExtra("gameid", gameId);
        signedInUser = null;
        ThreadUtils.startAndWait(activity, intent, sLock, new Runnable() {
            @Override
            public void run() {
                callback.signInResult(signedInUser != null, signedInUser);
            }
        });
    }
}
