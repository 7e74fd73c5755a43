/*
 * Reports a player action to the assistant server's commitAction endpoint.
 */
package com.elnezo.util;

import android.content.Context;
import android.util.Log;

import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpQuery;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ThreadUtils;

/**
 * 行为统计
 */
public class NetActionController {
    private static final String URL = "https://assistant.example/index.php?c=sdkApi&d=commitAction";

    /**
     * Reports the action off the main thread; a failure is only logged.
     */
    public static void commitAction(int action, String listInfo, String gameId, final Context context) {
        // The payload is built on the calling thread, so the context is read before the background
        // task starts.
        final String data = DataUtils.getData(context, "action", String.valueOf(action),
                "listInfo", listInfo, "gameId", gameId);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs synchronously on the pool thread; the caller learns nothing of the result.
                HttpQuery.ResponseResult result = HttpQuery.prepare().url(URL).data(data).excute(context);
                if (!NetUtils.isSuccessResponseCode(result.responseCode)) {
                    // A non-200 code is only logged with its message; nothing retries.
                    Log.w("NetActionController", "commitAction: " + result.responseCode + " " + result.msg);
                }
            }
        });
    }
}
