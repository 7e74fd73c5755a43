/*
 * Entry points for the game: showFloat creates the floating ball's view and asks the server for an
 * event banner, and quitGame ends the process.
 */
package com.elnezo.util;

import android.app.Activity;
import android.os.Process;

import com.elnezo.account.floating.EventDialogManager;
import com.elnezo.account.floating.FloatManager;
import com.elnezo.account.floating.http.EventDialogInfo;
import com.elnezo.account.floating.http.GetEventController;
import com.elnezo.http.DataUtils;

public class Game2345SDK {

    /**
     * Shows the floating ball and, when the server has one, the event banner.
     */
    public static void showFloat(final Activity activity) {
        // The ball is created before the event request starts, so it appears even when that
        // request fails.
        FloatManager.getFloatManager(activity).createView();
        new GetEventController().getEventDialog(activity, DataUtils.getData(activity),
                new GetEventController.GetEventDialogCallback() {
                    @Override
                    public void getEventDialogResult(boolean isSuccess, String msg, EventDialogInfo eventDialogInfo) {
                        // A failed request or an empty answer leaves the banner unshown; the
                        // content is placed in the static eventContent before showEventTip is
                        // called.
                        if (isSuccess && eventDialogInfo != null) {
                            EventDialogManager.eventContent = eventDialogInfo.content;
                            EventDialogManager.getInstance(activity).showEventTip();
                        }
                    }
                });
    }

    /**
     * Ends the game's process.
     */
    public static void quitGame() {
        // Kills this process outright rather than finishing its activities.
        Process.killProcess(Process.myPid());
    }
}
