/*
 * Runs the example game under Robolectric. The server is started once for the class. The test then
 * creates GameActivity and pumps the main looper until the game asks to start another activity. It
 * prints that intent's target and extras, builds that screen from the same intent, and dumps the
 * latest dialog's view tree. print walks views depth first and lists only views that carry app
 * resource ids.
 */
package com.zenvivel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnezo.account.SigninActivity;
import com.zenvivel.hgame.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game under Robolectric with the stand-in server up, and prints the game's
 * callbacks and what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    /**
     * Runs once before the class's tests, so the server is up before GameActivity's onCreate calls
     * init and login.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        Intent next = null;
        // Polls for up to 500 rounds, each idling the main looper and then sleeping 10 ms, and
        // stops as soon as an activity start is recorded; if none appears, next stays null and the
        // print after the loop throws a NullPointerException.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        System.out.println("screen: " + next.getComponent().getShortClassName() + " " + next.getExtras());
        // Builds the requested screen from the very intent the game sent, so it gets the same
        // extras; the idle afterwards lets its dialog show.
        Robolectric.buildActivity(SigninActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(dialog.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Only ids above 0x7f000000, the app package's resource range, are printed, so framework
        // views in the decor are skipped; their children are still walked.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String line = indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                // Shows the text, or the hint when the text is empty.
                line += tv.getText().length() > 0 ? " \"" + tv.getText() + "\"" : " hint \"" + tv.getHint() + "\"";
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the output is a flat list.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
