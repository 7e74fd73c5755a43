/*
 * Wraps the passport service's phone endpoints: sending a bind code, sending and checking a
 * verification code, sending an edit code, and binding or editing a number. Every method builds
 * one request with HttpTransactionBuilder and adds the mid constant. Each passes the caller's qt
 * to setHeader and sets the caller's ResponseCluster subclass as the parse target, so the
 * HttpCallback receives the parsed reply. The methods share no state and return nothing. Any order
 * between calls, such as checking a code before binding, is left to the caller and the server.
 */
package com.elnezo.http;

import android.content.Context;

public class BindTelProxy {
	/**
	 * 发送绑定短信验证码
	 * 
	 * @param phone
	 * @param httpCallback
	 */
	public void sendBindCode(String qt, String phone,HttpCallback httpCallback,Context context ,Class<? extends ResponseCluster> responseCluster) {
		// Only the phone and mid are sent as parameters; qt travels through setHeader, not as a
		// form field.
		new HttpTransactionBuilder(context)
				.setURL("https://passport.2345.com/clientapi/phone/sendBindCode")
				.putParam("phone", phone).putParam("mid", PhoneData.MID)
				.setHeader(qt)
				.setParseTo(responseCluster).setCallback(httpCallback).build()
				.execute();
	}
	/**
	 * 发送验证码
	 * @param httpCallback
	 */
	public void sendVerifyCode(String qt, HttpCallback httpCallback,Context context ,Class<? extends ResponseCluster> responseCluster) {
		// Unlike sendBindCode, no phone number is sent, only mid and the qt header.
		new HttpTransactionBuilder(context)
				.setURL("https://passport.2345.com/clientapi/phone/sendVerifyCode")
				.putParam("mid", PhoneData.MID)
				.setHeader(qt)
				.setParseTo(responseCluster).setCallback(httpCallback).build().execute();
	}
	/**
	 * 校验验证码
	 * @param verifyCode
	 * @param httpCallback
	 */
	public void checkVerifyCode(String qt,String verifyCode, HttpCallback httpCallback,Context context ,Class<? extends ResponseCluster> responseCluster) {
		// verify_code carries the code the user entered; the outcome arrives through the callback,
		// not as a return value.
		new HttpTransactionBuilder(context)
				.setURL("https://passport.2345.com/clientapi/phone/checkVerifyCode")
				.putParam("verify_code", verifyCode).putParam("mid", PhoneData.MID)
				.setHeader(qt)
				.setParseTo(responseCluster).setCallback(httpCallback).build().execute();
	}
	/**
	 * 发送修改短信验证码 （编辑手机接口）
	 * 
	 * @param phone
	 * @param httpCallback
	 *            , editCode 修改短信验证码
	 */
	public void sendEditCode(String qt,String phone, String editCode,HttpCallback httpCallback, Context context ,Class<? extends ResponseCluster> responseCluster) {
		// The edit code goes under the same verify_code key that checkVerifyCode and bindTel use,
		// alongside the phone.
		new HttpTransactionBuilder(context)
				.setURL("https://passport.2345.com/clientapi/phone/sendEditCode")
				.putParam("phone", phone).putParam("verify_code", editCode)
				.putParam("mid", PhoneData.MID).setHeader(qt)
				.setParseTo(responseCluster).setCallback(httpCallback).build().execute();
	}
	/**
	 * 校验新的手机和验证码, 发送到接口绑定时候用的!
	 * @param phone
	 * @param httpCallback
	 */
	public void bindTel(String qt, String phone, String verifyCode,HttpCallback httpCallback, Context context ,Class<? extends ResponseCluster> responseCluster) {
		// Takes the same parameters as editTel; only the endpoint differs.
		new HttpTransactionBuilder(context)
				.setURL("https://passport.2345.com/clientapi/phone/bind")
				.putParam("phone", phone).putParam("verify_code", verifyCode).putParam("mid", PhoneData.MID)
				.setHeader(qt)
				.setParseTo(responseCluster).setCallback(httpCallback).build()
				.execute();
	}
	/**
	 * 编辑手机：校验新的手机和验证码,发送到接口绑定时候用的
	 * @param phone
	 * @param httpCallback
	 */
	public void editTel(String qt, String phone, String verifyCode,HttpCallback httpCallback, Context context ,Class<? extends ResponseCluster> responseCluster) {
		// Same form fields as bindTel, sent to the edit endpoint instead.
		new HttpTransactionBuilder(context)
				.setURL("https://passport.2345.com/clientapi/phone/edit")
				.putParam("phone", phone).putParam("verify_code", verifyCode).putParam("mid", PhoneData.MID)
				.setHeader(qt)
				.setParseTo(responseCluster).setCallback(httpCallback).build()
				.execute();
	}
}
