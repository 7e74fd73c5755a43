package com.lidroid.xutils.exception;

/**
 * Stand-in (stubs/): a failed download.
 */
public class HttpException extends Exception {

    public HttpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
