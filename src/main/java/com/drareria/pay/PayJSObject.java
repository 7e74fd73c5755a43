/*
 * JavaScript bridge for the pay page. The host sets the order fields and a Handler, the page reads
 * them through the annotated getters, and the page reports its outcome through payResult, which
 * becomes a Handler message. It also stores the last pay type in default shared preferences and
 * asks FloatManager for the coin count.
 */
package com.drareria.pay;

import android.app.Activity;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;

import com.drareria.JSObject;
import com.elnezo.account.floating.FloatManager;

/**
 * The pay page's "pay" bridge: it gives the page the order and hands the page's result to
 * PayActivity's handler.
 */
public class PayJSObject extends JSObject {
    private String listInfo;
    private String money;
    private String gameId;
    private boolean debug;
    private Handler handler;

    public PayJSObject(Activity context) {
        super(context);
    }

    public void setListInfo(String listInfo) {
        this.listInfo = listInfo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Must be set before the page calls payResult, which sends through this handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public String getListInfo() {
        return listInfo;
    }

    @JavascriptInterface
    public String getMoney() {
        return money;
    }

    @JavascriptInterface
    public String getGameId() {
        return gameId;
    }

    @JavascriptInterface
    public boolean isDebug() {
        return debug;
    }

    /**
     * @param result 0 cancel, 1 success, 2 fail
     */
    @JavascriptInterface
    public void payResult(int result, String info) {
        // The result code becomes the message's what and info its obj, e.g. payResult(1, "ok")
        // sends what=1, obj="ok"; sending hands it from the bridge's background thread to the
        // handler's thread.
        handler.sendMessage(handler.obtainMessage(result, info));
    }

    public void endPay() {
        releaseBack();
        stopLoading();
    }

    @JavascriptInterface
    public void setLastPayType(String payType) {
        // commit writes synchronously, so the value is stored before the call returns.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("lastPayType", payType).commit();
    }

    @JavascriptInterface
    public void GetCoinNum() {
        FloatManager.GetCoinNum(activity);
    }
}
