/*
 * Base for callers that need only the response: cookie saving does nothing, so callback is the one
 * method left to implement.
 */
package com.elnezo.http;

import java.util.List;

import org.apache.http.cookie.Cookie;

public abstract class HttpCallback implements BaseHttpCallback {

	@Override
	public void saveHttpCookie(List<Cookie> cookies) {
	}

	@Override
	public abstract void callback(int statusCode, ResponseCluster responseCluster);
}
