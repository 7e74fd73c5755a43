/*
 * Robolectric tests of the floating ball, its popup menu and the event banner, run against a stub
 * server after signedIn(). They drive the ball with synthetic touch events, advance the main
 * looper's clock to reach timed behavior, and find popups and window views through Robolectric
 * shadows.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnezo.account.floating.EventDialogManager;
import com.elnezo.account.floating.FloatView;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.zenvivel.hgame.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class FloatTest extends SdkTestBase {

    /**
     * Dispatches one MotionEvent at view-local x and y, stamped with the current uptime so event
     * times increase across calls.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void tap(View view) {
        // A down and an up at the same point with no move between them, which the ball takes as a
        // tap rather than a drag.
        touch(view, MotionEvent.ACTION_DOWN, 5, 200);
        touch(view, MotionEvent.ACTION_UP, 5, 200);
    }

    private static PopupWindow menu() {
        // Lets 50 ms of main-looper time pass so a menu being shown or dismissed settles first;
        // answers null both when no popup was ever shown and when the latest one is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return menu != null && menu.isShowing() ? menu : null;
    }

    @Test
    public void ballMovesSettlesAtTheNearerEdgeAndTucks() throws Exception {
        signedIn();
        FloatView ball = ball();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int y = params.y;
        assertEquals(0, params.x);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 200);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 260);
        // The ball follows the finger's delta: x moves 100 − 5 = 95 and y moves 260 − 200 = 60.
        assertEquals(95, params.x);
        assertEquals(y + 60, params.y);
        // Releasing 40 px from the right edge leaves the ball nearer that edge, so it snaps flush
        // right at width − params.width and the right side is saved.
        touch(ball, MotionEvent.ACTION_MOVE, width - 40, 260);
        touch(ball, MotionEvent.ACTION_UP, width - 40, 260);
        assertEquals(width - params.width, params.x);
        assertTrue(new PreferebceManager(game).isDisplayRight());
        // Ending a drag opens no menu.
        assertNull(menu());
        // After 3 s of looper time the ball tucks half off screen, at width minus half its own
        // width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(width - params.width / 2, params.x);
        // Cancelling the timer brings the ball back out to full view.
        ball.cancelTimerCount();
        assertEquals(width - params.width, params.x);
        touch(ball, MotionEvent.ACTION_DOWN, width - 40, 260);
        // Dropped at x 30 the ball is nearer the left edge, so it snaps to 0 and left is saved.
        touch(ball, MotionEvent.ACTION_MOVE, 30, 260);
        touch(ball, MotionEvent.ACTION_UP, 30, 260);
        assertEquals(0, params.x);
        assertFalse(new PreferebceManager(game).isDisplayRight());
        destroyBall();
    }

    @Test
    public void menuOpensOnTapClosesOnSecondTapOrAfterThreeSeconds() throws Exception {
        signedIn();
        FloatView ball = ball();
        tap(ball);
        PopupWindow menu = menu();
        View redDot = menu.getContentView().findViewById(id("redview"));
        assertEquals(View.VISIBLE, redDot.getVisibility());
        // A second tap closes the menu and a third reopens it.
        tap(ball);
        assertNull(menu());
        tap(ball);
        assertTrue(menu() != null);
        // Sleeps in real time; at 2.5 s the menu is still open, and waitFor then polls until it
        // closes by itself.
        Thread.sleep(2500);
        assertTrue(menu() != null);
        waitFor(() -> menu() == null);
        destroyBall();
    }

    @Test
    public void menuEntriesRefreshCoinsAndOpenTheirPages() throws Exception {
        String name = signedIn();
        // Sets the stub balance that a refresh should bring into Account key 11.
        StubServer.accounts.get(name).coins = 42;
        // Each row pairs a menu view id with the type extra that the page it opens must carry.
        String[][] entries = {{"center", "个人中心"}, {"gift", "礼包"}, {"pay", "代金券"}, {"event", "活动"}};
        for (String[] entry : entries) {
            // The menu is reopened each round, since clicking an entry closes it.
            tap(ball());
            PopupWindow menu = menu();
            menu.getContentView().findViewById(id(entry[0])).performClick();
            assertNull(menu());
            // getNextStartedActivity consumes the intent, so each round checks only the page its
            // own click started.
            assertEquals(entry[1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getStringExtra("type"));
        }
        // The clicks start a coin refresh in the background; waitFor polls until the stub's 42
        // reaches key 11.
        waitFor(() -> "42".equals(Account.getExistedInstance().getUserInfo(11, game)));
        tap(ball());
        // After the round of entries the red dot is hidden.
        assertEquals(View.GONE, menu().getContentView().findViewById(id("redview")).getVisibility());
        destroyBall();
    }

    @Test
    public void eventBannerShowsThreeTimesADayAndOpensTheEvents() throws Exception {
        signedIn();
        // The first banner follows sign-in and carries the stub's eventBanner text; waitFor polls
        // the window views until it appears.
        waitFor(() -> banner() != null);
        assertEquals(StubServer.eventBanner, ((TextView) banner().findViewById(id("tv_notice_title"))).getText().toString());
        banner().findViewById(id("btn_notice")).performClick();
        assertNull(banner());
        assertEquals("活动", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("type"));
        // The sign-in banner was the first of the day, so two more fit the limit of three; each
        // stays just under 5 s, still shown at 4.9 s and gone by 5.1 s.
        for (int i = 0; i < 2; i++) {
            EventDialogManager.eventContent = "第" + i + "次";
            EventDialogManager.getInstance(game).showEventTip();
            assertTrue(banner() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertTrue(banner() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertNull(banner());
        }
        // A fourth showing on the same day displays nothing and leaves eventContent as it was set.
        EventDialogManager.eventContent = "第四次";
        EventDialogManager.getInstance(game).showEventTip();
        assertNull(banner());
        assertEquals("第四次", EventDialogManager.eventContent);
        destroyBall();
    }

    private static View banner() {
        // Any window view holding btn_notice counts as the banner; null when none is attached.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.findViewById(id("btn_notice")) != null) {
                return view;
            }
        }
        return null;
    }
}
