/*
 * Sends a real-name submission through HttpTransactionBuilder, with the caller's data string and
 * the platform and belong constants as parameters; the reply is parsed into the given
 * ResponseCluster class and passed to the callback.
 */
package com.elnezo.http;

import android.content.Context;

public class AuthenticationProxy {
	/**
	 * 实名认证
	 * 
	 * @param httpCallback
	 */
	public void authentication(String data, HttpCallback httpCallback,
			Context context, Class<? extends ResponseCluster> responseCluster) {
		new HttpTransactionBuilder(context)
				.setURL("https://zhushou.2345.com/index.php?c=apiGameSdk&d=submitRealNameInfo")
				.putParam("data", data).putParam("platform", PhoneData.PLATFORM)
				.putParam("belong", PhoneData.BELONG)
				.setParseTo(responseCluster).setCallback(httpCallback).build().execute();
	}
}
