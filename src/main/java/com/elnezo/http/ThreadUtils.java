package com.elnezo.http;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Starts the activity and waits off the main thread until it notifies lock, then runs answer
     * on the main thread. The start is posted while the lock is held, so the activity can only
     * notify once the wait has begun.
     */
    public static void startAndWait(final Activity activity, final Intent intent, final Object lock,
                                    final Runnable answer) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(intent);
                        }
                    });
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                mainHandler.post(answer);
            }
        });
    }
}
