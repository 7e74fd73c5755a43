/*
 * Serves as a JavaScript bridge for a WebView page: the page can block the back key for a limited
 * time, close the hosting activity or open a link in another app, and native code can show or hide
 * a spinner. holdBack, releaseBack, isHolden and closePage share the hold flag and its timestamp.
 */
package com.drareria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class JSObject {

    public Activity activity;
    protected boolean isHolden = false;
    protected long holdTime = 0;
    protected static long holdTimeLimit = 5000;

    ProgressDialog pDialog;

    public JSObject(Activity context) {
        this.activity = context;
    }

    @JavascriptInterface
    public void holdBack() {
        isHolden = true;
        holdTime = System.currentTimeMillis();
    }

    @JavascriptInterface
    public void releaseBack() {
        isHolden = false;
    }

    @JavascriptInterface
    public boolean isHolden(){
        // A hold lapses 5000 ms after holdBack. If it is held at t, a check at t+3000 returns
        // true, and a check at t+6000 releases it and returns false. While holdTime is still 0 the
        // difference is huge, so an object that was never held reports false.
        if (System.currentTimeMillis() - holdTime >= holdTimeLimit) {
            releaseBack();
            holdTime = 0;
        }
        return isHolden;
    }

    @JavascriptInterface
    public void closePage() {
        if (activity != null && !activity.isFinishing()) {
            releaseBack();  // 必须在finish()之前执行
            activity.finish();
        }
    }

    @JavascriptInterface
    public void openLink(String url){

        if (activity != null) {
          final Uri uri = Uri.parse(url);
          final Intent it = new Intent(Intent.ACTION_VIEW, uri);
          activity.startActivity(it);
        }
    }

    public void startLoading() {
        // The spinner dialog is created once and then reused, and show is skipped if it is already
        // visible.
        if (pDialog == null) {
            pDialog = new ProgressDialog(activity);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!pDialog.isShowing())
            pDialog.show();
    }

    public void stopLoading() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }
}
