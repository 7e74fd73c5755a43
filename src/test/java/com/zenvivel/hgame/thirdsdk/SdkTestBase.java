/*
 * Sets up the shared frame for the SDK tests. Before each test, a blank Robolectric Activity is
 * built to stand for the game, and an HGameThirdSDKImpl is created whose result callback appends
 * one word per answer to callbacks. Tests then assert on that list. The stub HTTPS server is
 * started once per test class, and some static state of the SDK's libraries is reset before each
 * test. The helpers poll the main looper, turn intents the SDK starts into real activities, and
 * fill in and submit the sign-in dialog.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.elnezo.account.SigninActivity;
import com.elnezo.account.floating.FloatManager;
import com.elnezo.account.floating.FloatView;
import com.elnezo.util.Utils;
import com.zenvivel.hgame.stub.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A game activity with the SDK, talking to the stand-in server; each test starts as a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Activity game;
    protected HGameThirdSDKImpl sdk;
    /**
     * Holds the callback names in the order they fired, for example init, then
     * login?uid=...&token=..., then pay. Tests clear it between steps.
     */
    protected final List<String> callbacks = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // StubServer.start returns at once when the server is already running, so calling it for
        // each test class starts it only once.
        StubServer.start();
    }

    @Before
    public void setUpGame() throws Exception {
        // EventBus.defaultInstance and FloatManager.instance are static fields. Setting them to
        // null by reflection keeps an earlier test's instances from being reused.
        for (String[] s : new String[][]{{"de.greenrobot.event.EventBus", "defaultInstance"},
                {"com.elnezo.account.floating.FloatManager", "instance"}}) {
            java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // SigninActivity's static lastTime is set back to 0 so a value from an earlier test does
        // not carry over.
        java.lang.reflect.Field lastTime = SigninActivity.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        lastTime.setLong(null, 0);
        // Undoes any stall an earlier test set on the server.
        StubServer.stallMillis = 0;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The JSON config passes GAME_ID g1, the same game id that PayTest's orders use.
        sdk = new HGameThirdSDKImpl(game, new HGameResultCallback() {
            public void onInitSuccess() { callbacks.add("init"); }
            public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData d) { callbacks.add("login" + d.toUrl()); }
            public void onLoginFail() { callbacks.add("loginFail"); }
            public void onPaySuccess() { callbacks.add("pay"); }
            public void onPayFail() { callbacks.add("payFail"); }
            public void onExit() { callbacks.add("exit"); }
        }, "{\"GAME_ID\":\"g1\"}");
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls until the condition holds. Each round first idles the main looper so posted work,
        // such as the stub downloader's callbacks, runs before the condition is checked. After 10
        // s without success, fail throws and ends the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep gives worker threads, such as the stub server's handlers, time to make
            // progress between rounds.
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity that the SDK starts, then creates and shows it. */
    protected static <T extends Activity> T started(Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // Robolectric records started intents but does not create their activities.
        // getNextStartedActivity takes the next recorded intent off the list.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // If another activity was started first, the test fails rather than skipping past it.
        if (!cls.getName().equals(next[0].getComponent().getClassName())) {
            fail("started " + next[0]);
        }
        // Builds the activity from the SDK's own intent, so its extras reach onCreate, and runs it
        // through setup to the resumed state.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** login() as the game calls it, then the player fills the sign-in dialog and signs in. */
    protected SigninActivity signIn(String name, String password) throws Exception {
        sdk.login();
        SigninActivity activity = started(SigninActivity.class);
        // The sign-in dialog is shown through the main looper. Idling first makes getLatestDialog
        // return it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(id("et_account")), name);
        type(dialog.findViewById(id("et_password")), password);
        // This only clicks. The outcome arrives later, so callers wait on callbacks or a toast.
        dialog.findViewById(id("btn_signin")).performClick();
        return activity;
    }

    /** Signs a new account in as the game does, and answers its name. */
    protected String signedIn() throws Exception {
        // A nanoTime name is new to the server, so signing in creates an account with password
        // secret1.
        String name = "player" + System.nanoTime();
        signIn(name, "secret1");
        waitFor(() -> !callbacks.isEmpty());
        // Removes the login answer so the caller's checks see only callbacks that come later.
        callbacks.clear();
        return name;
    }

    protected static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    protected static int id(String name) {
        return Utils.getId(RuntimeEnvironment.getApplication(), name);
    }

    /** The floating ball on the screen, null when none. */
    protected static FloatView ball() {
        // Scans the views of every window Robolectric's WindowManagerGlobal holds and returns the
        // first FloatView found.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatView) {
                return (FloatView) view;
            }
        }
        return null;
    }

    protected void destroyBall() {
        FloatManager.getFloatManager(game).destroyFloat();
    }
}
