/*
 * Drives HGameThirdSDKImpl the way a game does, through the sign-in dialog the SDK opens. Each
 * test checks the answers that SdkTestBase collects in callbacks, together with the accounts the
 * stub server keeps, the latest toast and whether the dialog or activity is still there. Tests
 * that leave the sign-in dialog open end by clicking its iv_close view and waiting until a
 * callback arrives.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elnezo.account.SigninActivity;
import com.elnezo.account.model.Account;
import com.zenvivel.hgame.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HGameThirdSDKImplTest extends SdkTestBase {

    @Test
    public void initExitAndRoleInfoAnswerTheGame() {
        sdk.init();
        // reportRoleInfo is expected to add nothing to callbacks: the expected list holds only the
        // answers of init and exit, in that order.
        sdk.reportRoleInfo("{\"type\":1,\"rolelevel\":3,\"serverid\":\"s1\",\"servername\":\"one\",\"roleid\":\"r9\",\"rolename\":\"hero\"}");
        sdk.exitApplication();
        assertEquals(Arrays.asList("init", "exit"), callbacks);
    }

    @Test
    public void signInAnswersUidTokenAndShowsTheBall() throws Exception {
        // The nanoTime suffix makes the name new to the stub server. Its accounts map is static
        // and outlives each test, so the stub's login creates a fresh account instead of checking
        // a stored password.
        String name = "hero" + System.nanoTime();
        SigninActivity activity = signIn(name, "secret1");
        waitFor(() -> !callbacks.isEmpty());
        String uid = StubServer.accounts.get(name).uid;
        assertTrue(activity.isFinishing());
        String token = StubServer.accounts.get(name).cookie;
        // The login answer is "login" followed by PTLoginData.toUrl(). The pattern accepts uid and
        // token in either order, for example login?uid=10001&token=I=... where the token is the
        // account's cookie.
        assertTrue(callbacks.get(0).matches("login\\?(token=" + token + "&uid=" + uid + "|uid=" + uid + "&token=" + token + ")"));
        assertEquals(StubServer.accounts.get(name).cookie, Account.getExistedInstance().getUserInfo(15, game));
        assertEquals(name, Account.getExistedInstance().getUserInfo(2, game));
        assertNotNull(ball());
        destroyBall();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheDialog() throws Exception {
        String name = "hero" + System.nanoTime();
        // The first sign-in creates the account with secret1. The ball and the first login answer
        // are then cleared, so the wrong-password attempt starts with an empty list.
        signIn(name, "secret1");
        waitFor(() -> !callbacks.isEmpty());
        destroyBall();
        callbacks.clear();
        SigninActivity activity = signIn(name, "wrong");
        // For an existing name with another password, the stub server answers code 401 with this
        // message. The SDK is expected to show that text as a toast.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing is answered while the dialog stays open. Clicking its close view is what finally
        // produces a callback.
        assertTrue(callbacks.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(id("iv_close")).performClick();
        waitFor(() -> !callbacks.isEmpty());
    }

    @Test
    public void emptyFieldShowsAMessageAndSendsNothing() throws Exception {
        int before = StubServer.accounts.size();
        SigninActivity activity = signIn("", "secret1");
        // The pause gives any request that was sent anyway time to reach the stub server before
        // the account count is compared.
        Thread.sleep(200);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StubServer.accounts.size());
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(id("iv_close")).performClick();
        waitFor(() -> !callbacks.isEmpty());
    }

    @Test
    public void withoutNetworkTheDialogSaysSoAndStays() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                game.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow now reports no active network, so sign-in must fail
        // with the network toast and leave the activity open.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        SigninActivity activity = signIn("hero" + System.nanoTime(), "secret1");
        waitFor(() -> "网络连接失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(id("iv_close")).performClick();
        waitFor(() -> !callbacks.isEmpty());
    }

    @Test
    public void closingTheDialogFailsTheLoginEvenWithAStoredSignIn() throws Exception {
        signIn("hero" + System.nanoTime(), "secret1");
        waitFor(() -> !callbacks.isEmpty());
        destroyBall();
        callbacks.clear();
        // A stored sign-in exists at this point. relogin still starts SigninActivity again, and
        // closing its dialog must finish the activity with loginFail as the only answer.
        sdk.relogin();
        SigninActivity activity = started(SigninActivity.class);
        // Idling the main looper lets the new activity show its dialog before getLatestDialog
        // reads it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(id("iv_close")).performClick();
        waitFor(() -> !callbacks.isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("loginFail"), callbacks);
    }
}
