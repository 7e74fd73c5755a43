package com.lidroid.xutils.http;

/**
 * Stand-in (stubs/): what a finished download answers.
 */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
