/*
 * Tests the pay flow. A fresh player is signed in, sdk.pay gets a JSON order, and the PayActivity
 * the SDK starts is built. The test then acts as the web page by calling the JavaScript bridge
 * object that the activity registers on its WebView under the name pay. Each test checks how the
 * activity reacts to payResult codes 1 and 2, the back key, a callback URL kept in a cookie and
 * the phone-binding dialog. Each test expects exactly one pay or payFail answer in callbacks. The
 * order report the SDK sends is read back from StubServer.actions.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.drareria.pay.PayActivity;
import com.drareria.pay.PayJSObject;
import com.elnezo.account.model.Account;
import com.zenvivel.hgame.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class PayTest extends SdkTestBase {
    /**
     * Set by the most recent pay() call. web() and back() act on it, so pay() must run first.
     */
    private PayActivity payActivity;

    /** pay() as the game calls it; answers the page's bridge. */
    private PayJSObject pay(boolean phoneBound) throws Exception {
        String name = signedIn();
        // Stores a phone number or an empty string under key 3.
        // successWithoutAPhoneOffersBindingIt relies on the empty case to get the binding dialog
        // after a success.
        Account.getExistedInstance().setUserInfo(3, phoneBound ? "13800000000" : "", game);
        // The order's listInfo contains the player name, so each test's order is distinct and can
        // be found among the server's recorded actions.
        sdk.pay("{\"money\":\"6\",\"listInfo\":\"order-" + name + "\",\"gameId\":\"g1\"}");
        payActivity = started(PayActivity.class);
        // Fetches the object the page's script would call. Tests call its methods directly to play
        // the page's part.
        return (PayJSObject) shadowOf(web()).getJavascriptInterface("pay");
    }

    private WebView web() {
        return payActivity.findViewById(id("web"));
    }

    private void back() {
        // Only the key-up event of back is sent, since PayActivity is driven through onKeyUp here.
        payActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aPaidOrderAnswersPaySuccess() throws Exception {
        PayJSObject page = pay(true);
        String order = page.getListInfo();
        assertTrue(order.startsWith("order-player"));
        // The money is given as the string "6" and comes back as "6.0".
        assertEquals("6.0", page.getMoney());
        assertEquals("g1", page.getGameId());
        assertFalse(page.isDebug());
        assertEquals(PayActivity.URL, shadowOf(web()).getLastLoadedUrl());
        // The pay page's URL must carry the signed-in account's cookie, the same value the SDK
        // keeps under user info key 15.
        assertEquals(Account.getExistedInstance().getUserInfo(15, game), CookieManager.getInstance().getCookie(PayActivity.URL));
        waitFor(() -> {
            // The server appends to actions, a plain ArrayList, inside
            // synchronized(StubServer.class) on its worker threads. The scan therefore holds the
            // same monitor.
            synchronized (StubServer.class) {
                for (JSONObject action : StubServer.actions) {
                    // The check matches a commitAction report carrying this order with action "4".
                    // That report must reach the server before the page answers.
                    if (order.equals(action.optString("listInfo")) && "4".equals(action.optString("action"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Before any result arrives, back leaves the pay page open.
        back();
        assertFalse(payActivity.isFinishing());
        page.payResult(1, "paid");
        // Idling the main looper runs whatever payResult posted before the activity's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payActivity.isFinishing());
        waitFor(() -> !callbacks.isEmpty());
        assertEquals(Arrays.asList("pay"), callbacks);
    }

    @Test
    public void anUnpaidOrderReloadsThePageAndAnswersPayFail() throws Exception {
        PayJSObject page = pay(true);
        // Code 2 reloads the pay URL and keeps the activity. payFail arrives only once the player
        // backs out.
        page.payResult(2, "failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(payActivity.isFinishing());
        assertEquals(PayActivity.URL, shadowOf(web()).getLastLoadedUrl());
        back();
        assertTrue(payActivity.isFinishing());
        waitFor(() -> !callbacks.isEmpty());
        assertEquals(Arrays.asList("payFail"), callbacks);
    }

    @Test
    public void successWithACallbackUrlLoadsIt() throws Exception {
        PayJSObject page = pay(true);
        CookieManager.getInstance().setCookie(PayActivity.URL, "chongzhiCallbackUrl=https%3A%2F%2Fpay.example%2Fdone%3Fid%3D1");
        page.payResult(1, "paid");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://pay.example/done?id=1", shadowOf(web()).getLastLoadedUrl());
        assertFalse(payActivity.isFinishing());
        back();
        waitFor(() -> !callbacks.isEmpty());
        assertEquals(Arrays.asList("pay"), callbacks);
    }

    @Test
    public void successWithoutAPhoneOffersBindingIt() throws Exception {
        PayJSObject page = pay(false);
        page.payResult(1, "paid");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tv_binding closes the dialog and starts an activity whose type extra is bindPhone.
        // PayActivity itself stays open.
        dialog.findViewById(id("tv_binding")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("bindPhone", shadowOf(payActivity).getNextStartedActivity().getStringExtra("type"));
        // A second success shows the dialog again, and tv_cancle then finishes the activity. Only
        // one pay answer is expected for the two successes.
        page.payResult(1, "paid");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(id("tv_cancle")).performClick();
        assertTrue(payActivity.isFinishing());
        waitFor(() -> !callbacks.isEmpty());
        assertEquals(Arrays.asList("pay"), callbacks);
    }
}
