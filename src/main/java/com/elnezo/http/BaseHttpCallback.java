/*
 * Callback contract: a status code with the parsed response, and a hook that receives cookies.
 */
package com.elnezo.http;

import java.util.List;

import org.apache.http.cookie.Cookie;

public interface BaseHttpCallback {
	public void callback(int statusCode, ResponseCluster responseCluster);

	public void saveHttpCookie(List<Cookie> cookies);
}
