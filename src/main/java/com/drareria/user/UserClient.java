package com.drareria.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        signedInUser = null;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (sLock) {
                    // Started while the lock is held, so SigninActivity can only notify once this
                    // thread waits.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(intent);
                        }
                    });
                    try {
                        sLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                final User user = signedInUser;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.signInResult(user != null, user);
                    }
                });
            }
        });
    }
}
