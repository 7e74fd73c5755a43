package com.lidroid.xutils.http;

/**
 * Stand-in (stubs/): the handle of a running download.
 */
public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
