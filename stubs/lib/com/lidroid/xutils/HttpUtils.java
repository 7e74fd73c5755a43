/*
 * Each download gets its own new thread, which copies the body through HttpURLConnection in 8 KB
 * reads and posts every callback to the main thread, dropping callbacks once the handler is
 * cancelled. Progress goes to onLoading after every read, with none of the spacing by the
 * callback's rate that xUtils applies.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in (stubs/) for the xUtils downloader, which is not served: downloads a URL to a file on
 * a worker thread, resuming a partial file when asked, and calls back on the main thread.
 */
public class HttpUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param autoRename not supported here: the target name is kept
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callback) {
        final HttpHandler<File> handler = new HttpHandler<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                final File file = new File(target);
                try {
                    file.getParentFile().mkdirs();
                    long offset = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (offset > 0) {
                        conn.setRequestProperty("Range", "bytes=" + offset + "-");
                    }
                    int status = conn.getResponseCode();
                    if (status == 416) {
                        // The partial file already holds everything.
                        succeed(handler, callback, file);
                        return;
                    }
                    if (status != 200 && status != 206) {
                        throw new HttpException("HTTP " + status, null);
                    }
                    if (status == 200) {
                        offset = 0;
                    }
                    final long total = offset + conn.getContentLengthLong();
                    long current = offset;
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(file, offset > 0)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            if (handler.isCancelled()) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            current += n;
                            final long loaded = current;
                            post(handler, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(total, loaded, false);
                                }
                            });
                        }
                    }
                    succeed(handler, callback, file);
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e
                            : new HttpException(e.toString(), e);
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }).start();
        return handler;
    }

    private void succeed(HttpHandler<File> handler, final RequestCallBack<File> callback, final File file) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new ResponseInfo<>(file));
            }
        });
    }

    /** Runs on the main thread unless the download was cancelled. */
    private void post(final HttpHandler<File> handler, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    runnable.run();
                }
            }
        });
    }
}
