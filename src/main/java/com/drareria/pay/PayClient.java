/*
 * Launches the pay page for one order and answers through PayCallback. The answer comes from the
 * static payResult, which the runnable reads once ThreadUtils.startAndWait runs it.
 */
package com.drareria.pay;

import android.app.Activity;
import android.content.Intent;

import com.elnezo.http.ThreadUtils;

/**
 * Starts PayActivity and answers once it finishes with the result its page reported.
 */
public class PayClient {
    public static final Object sLock = new Object();
    /**
     * Shared by all calls; pay replaces it with a fresh one, so an earlier payment's outcome is
     * not reported again.
     */
    public static PayResult payResult = new PayResult();
    public static PayActivity payActivity;

    /** success: 0 cancel, 1 success, 2 fail */
    public static class PayResult {
        public int success;
        public String info;
    }

    public void pay(final Activity activity, final PayCallback callback, String gameId,
                    String listInfo, float money, boolean debug) {
        final Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("list", listInfo);
        // The amount travels as a string, e.g. 6.0f becomes "6.0".
        intent.putExtra("money", String.valueOf(money));
        intent.putExtra("gameid", gameId);
        intent.putExtra("debug", debug);
        payResult = new PayResult();
        ThreadUtils.startAndWait(activity, intent, sLock, new Runnable() {
            @Override
            public void run() {
                // Only success == 1 counts; cancel (0) and fail (2) both report false.
                callback.payResult(payResult.success == 1, payResult.info);
            }
        });
    }
}
