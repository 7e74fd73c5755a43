/*
 * Keeps the SDK's own settings in a private preferences file named "hgame_sdk". Each setter writes
 * one key and commits it before returning, and each getter reads that key back with a default for
 * when nothing was ever stored. Managers share nothing but that file, so one built on any context
 * sees what an earlier one wrote.
 */
package com.elnezo.account.floating.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings: game id, the ball's side, the event banner's date and count, the updated
 * game's package name and the update folder.
 */
public class PreferebceManager {
    private SharedPreferences preferences;

    public PreferebceManager(Context context) {
        preferences = context.getSharedPreferences("hgame_sdk", Context.MODE_PRIVATE);
    }

    public void setGameId(String gameId) {
        // commit() writes synchronously, so a read made right after this call already sees the new
        // id.
        preferences.edit().putString("gameId", gameId).commit();
    }

    public String getGameId() {
        return preferences.getString("gameId", "");
    }

    public void setDisplayRight(boolean isRight) {
        preferences.edit().putBoolean("displayRight", isRight).commit();
    }

    public boolean isDisplayRight() {
        // false, the left edge, until a side has been stored.
        return preferences.getBoolean("displayRight", false);
    }

    /**
     * Stamps now as the banner's date.
     */
    public void setEventToastDate() {
        preferences.edit().putLong("eventToastDate", System.currentTimeMillis()).commit();
    }

    public long getEventToastDate() {
        // 0 when no banner date was ever stamped.
        return preferences.getLong("eventToastDate", 0);
    }

    public void setEventToastTimes(int times) {
        preferences.edit().putInt("eventToastTimes", times).commit();
    }

    public int getEventToastTimes() {
        return preferences.getInt("eventToastTimes", 0);
    }

    public void setGamePackageName(String packageName) {
        preferences.edit().putString("gamePackageName", packageName).commit();
    }

    public void setUpdatePath(String path) {
        preferences.edit().putString("updatePath", path).commit();
    }
}
