/*
 * Hosts a payment page in a WebView. The entry URL is chosen from the screen orientation, and a
 * PayJSObject is exposed to the page under the name "pay". Payment outcomes arrive as Handler
 * messages, from the bridge or from onActivityResult. They decide whether to follow a callback
 * URL, reload the entry page with a failure popup, close, or ask the user to bind a phone.
 * PayClient.payActivity points at this instance from onCreate until onDestroy, and each finish
 * wakes a thread waiting on PayClient.sLock.
 */
package com.drareria.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.http.PhoneData;
import com.elnezo.util.ChannelUtil;
import com.elnezo.util.NetActionController;
import com.elnezo.util.Utils;
import com.ipaynow.plugin.api.IpaynowPlugin;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

public class PayActivity extends FragmentActivity
{
	public static final String BASE_URL = "http://pay.example/index.php";

	public static final String HURL = BASE_URL + "?c=pay&d=indexH";

	public static final String SURL = BASE_URL + "?c=pay&d=indexS";

	/**
	 * This field is static, so the URL computed by the latest onCreate is shared; setCookie uses
	 * this exact string and onPageFinished compares against it.
	 */
	public static String URL = "";

	WebView web;
	private PayJSObject jsObject;
	/**
	 * Set after a payment that did not succeed, so the next completed load of URL runs the page's
	 * popFail script once.
	 */
	private boolean shouldShowDialog = false;

	private LinearLayout progressbar;
	private LinearLayout ll_no_data;
	private Button no_data_retry;
	private ImageView iv_close;
	private Dialog bindingTelDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PayClient.payResult.success = msg.what;
			String info = (String) msg.obj;
			if (!TextUtils.isEmpty(info)) {
				PayClient.payResult.info = info;
			}

			jsObject.endPay();
			if (PayClient.payResult.success == 1) {
				// On success the page may leave a URL-encoded callback address in the
				// chongzhiCallbackUrl cookie. If it is present it is decoded and loaded; otherwise
				// the page closes, or the phone-binding prompt appears for accounts with no phone.
				String url = getCookie(URL,"chongzhiCallbackUrl");
				if(!TextUtils.isEmpty(url)){
					if(Utils.isNetworkAvailable(getApplicationContext())){
						showView(false, true, false);
						web.loadUrl(URLDecoder.decode(url));
					}else{
						showView(false, false, true);
					}
				}else{
					if (Account.getExistedInstance().hasPhone(PayActivity.this)) {
						jsObject.closePage();
					}else{
						createBindingTelDialog();
					}
				}
			} else {
				// Any code other than 1 reloads the entry page and arms the failure popup, which
				// runs when that load finishes.
				if(Utils.isNetworkAvailable(getApplicationContext())){
					showView(false, true, false);
					web.loadUrl(URL);
				}else{
					showView(false, false, true);
				}
				
				shouldShowDialog = true;
			}
		}
	};

	private void createBindingTelDialog() {
		// For the VIP channel no dialog is shown and the page stays open.
		if( ChannelUtil.isVipChannel(getApplicationContext()) ){
			return;//Vip渠道不提示绑定手机号
		}
		bindingTelDialog = new Dialog(PayActivity.this, Utils.getStyle(this,
				"dialog_belongto2345"));
		View view = LayoutInflater.from(this).inflate(Utils.getLayout(this,
				"dialog_pay_binding_tel"), null);
		view.findViewById(Utils.getId(this, "tv_cancle"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bindingTelDialog.dismiss();
						jsObject.closePage();
					}
				});
		view.findViewById(Utils.getId(this, "tv_binding"))
				.setOnClickListener(new View.OnClickListener() {

					// Binding starts FloatingActivity but leaves this page open; a later
					// CloseEvent closes it.
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								PayActivity.this,
								FloatingActivity.class);
						intent.putExtra("type", "bindPhone");
						startActivity(intent);

						bindingTelDialog.dismiss();
					}
				});
		bindingTelDialog.setContentView(view);
		bindingTelDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TAG", "oncreate调用");
		// Only landscape or portrait sets the base URL. For example, portrait on API level 19
		// gives SURL plus "&sdkver=" with the SDK code and "&sysver=19".
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			URL = HURL;
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			URL = SURL;
		} 
		URL = URL + "&sdkver=" + PhoneData.SDKVERSIONCODE + "&sysver=" + Build.VERSION.SDK_INT;
		EventBus.getDefault().register(this);
		IpaynowPlugin.getInstance().init(this);
		setTheme(android.R.style.Theme_NoTitleBar);

		// The bridge gets its intent extras and the handler before it is attached to the WebView
		// further down, so the page's first calls see complete data.
		jsObject = new PayJSObject(this);

		Intent intent = getIntent();
		jsObject.setListInfo(intent.getStringExtra("list"));
		jsObject.setMoney(intent.getStringExtra("money"));
		jsObject.setGameId(intent.getStringExtra("gameid"));
		jsObject.setDebug(intent.getBooleanExtra("debug", false));

		jsObject.setHandler(mHandler);
		// Back presses are swallowed for the first five seconds, or until the page releases the
		// hold.
		jsObject.holdBack();
		NetActionController.commitAction(4,
				intent.getStringExtra("list"), intent.getStringExtra("gameid"),this.getApplicationContext());

		setContentView(Utils.getLayout(this.getApplicationContext(),
				"fragment_mainweb_landscape"));
		progressbar = (LinearLayout) findViewById(Utils.getId(
				getApplicationContext(), "progressbar"));
		ll_no_data = (LinearLayout) findViewById(Utils.getId(
				getApplicationContext(), "no_data"));
		no_data_retry = (Button) findViewById(Utils.getId(
				getApplicationContext(), "no_data_retry"));
		no_data_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the spinner, then after 200 ms checks the network again before reloading
				// the entry page or returning to the no-data view.
				showView(true, false, false);

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(Utils.isNetworkAvailable(getApplicationContext())){
							showView(false, true, false);
							web.loadUrl(URL);
						}else{
							showView(false, false, true);
						}
					}
				}, 200);
			}
		});
		iv_close = (ImageView) findViewById(Utils.getId(getApplicationContext(),
				"ib_closebutton2"));
		iv_close.setVisibility(View.GONE);
		web = (WebView) findViewById(Utils.getId(getApplicationContext(), "web"));
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
					handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links starting with "weixin" are handed to an external app. If none can be
				// launched, a toast is shown and the activity finishes. Returning true keeps the
				// WebView from loading these links itself.
				if(url.startsWith("weixin")){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "请安装微信", Toast.LENGTH_SHORT).show();
						finish();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The exact string comparison means the popup fires only when the entry page
				// itself finishes loading.
				if (URL.equals(url) && shouldShowDialog) {
					shouldShowDialog = false;
					web.loadUrl("javascript:popFail()");
				}
			}
		});

		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

				if (isFinishing()) {
					return;
				}

				// Progress below 100 shows only the spinner. At 100, the current network state
				// picks the page or the no-data view.
				if (progress != 100) {
					showView(true, false, false);
				} else {
					
					if(Utils.isNetworkAvailable(getApplicationContext())){
						showView(false, true, false);
					}else{
						showView(false, false, true);
					}
				}
			}

			@Override
			public boolean onCreateWindow(WebView view,boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// 新窗口在当前WebView中打开
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(web);
				resultMsg.sendToTarget();
				return true;
			}
		});

		WebSettings setting = web.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportMultipleWindows(false);
		// 使用超链接打开的新窗口中的JavaScript脚本
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		// 自适应屏幕
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 缩放设置
		setting.setSupportZoom(false);
		setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		setting.setBuiltInZoomControls(false);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDatabaseEnabled(true);
		setting.setDomStorageEnabled(true);
		
		// Exposes the bridge to page scripts as window.pay. The cache is cleared and the token
		// cookie is set before the first load.
		web.addJavascriptInterface(jsObject, "pay");
		web.clearCache(true);
		setCookie();
		if(Utils.isNetworkAvailable(getApplicationContext())){
			showView(false, true, false);
			web.loadUrl(URL);
		}else{
			showView(false, false, true);
		}
		PayClient.payActivity = this;


	}

	private void showView(boolean loading, boolean page, boolean noData) {
		if (!isFinishing()) {
			progressbar.setVisibility(loading ? View.VISIBLE : View.GONE);
			web.setVisibility(page ? View.VISIBLE : View.GONE);
			ll_no_data.setVisibility(noData ? View.VISIBLE : View.GONE);
		}
	}

	boolean backFinish = false;

	@Override
	protected void onPause()
	{
		super.onPause();
		if(web != null){
			// If the current URL contains "wx" when the activity pauses, it is marked to close on
			// return, but onResume acts on that only below API level 19.
			String curUrl = web.getUrl();
			if(!TextUtils.isEmpty(curUrl) && curUrl.contains("wx")){
				backFinish = true;
			}
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(backFinish && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the page holds the back key, the press is consumed; otherwise the activity
			// finishes, which also wakes the waiting caller.
			if(jsObject.isHolden()){
				return true;
			}else{
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish()
	{
		Log.i("2345", "pay:finish");
		// The waiter on PayClient.sLock is woken before the activity closes. notify wakes one
		// waiting thread, and any exception there is ignored.
		notifyCaller();
		super.finish();
	}


	private void notifyCaller(){
		synchronized (PayClient.sLock) {
			try{
				PayClient.sLock.notify();
			}catch(Exception e){
				
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null data intent is dropped with no message. A pay_result other than the three known
		// strings leaves what at the obtained message's default of 0, the same code as "cancel".
		if (data == null) {
			return;
		}
		String msg = data.getStringExtra("pay_result");
		Message message = mHandler.obtainMessage();
		message.obj = msg;
		if ("cancel".equals(msg)) {
			message.what = 0;
		} else if ("fail".equals(msg)) {
			message.what = 2;
		} else if ("success".equals(msg)) {
			// On success the last pay type is recorded and the coin count is requested before the
			// handler runs its success path.
			message.what = 1;
			jsObject.setLastPayType("unionpaysdk");
			jsObject.GetCoinNum();
		}
		mHandler.sendMessage(message);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		Log.i("2345", "pay:onDestroy");
		EventBus.getDefault().unregister(this);
		// Clearing the static reference stops PayClient from reaching a destroyed activity.
		PayClient.payActivity = null;
		mHandler = null;
		if (web != null) {
			try {
				web.destroy();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void setCookie() {
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);

		// The value from getUserInfo(15, ...) is set as the cookie string for URL, so this must
		// run after onCreate has computed URL.
		String token = Account.getExistedInstance().getUserInfo(
				15, this.getApplicationContext());

		cookieManager.setCookie(URL,token);

		CookieSyncManager.getInstance().sync();
	}
	/**
	 * Returns the text between the first and any second "=" of the last cookie part that contains
	 * key, or null when there is no cookie or no part matches. For example, "a=1;
	 * chongzhiCallbackUrl=http%3A%2F%2Fx" with that key gives "http%3A%2F%2Fx". Matching is by
	 * substring, so a longer name containing key also matches.
	 */
	public String getCookie(String url, String key)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		if (cookie == null) {
			return null;
		}
		String[] strs = cookie.split(";");
		String value = null;
		for (String str : strs)
		{
			if (str.contains(key))
				value = str.split("=")[1];
		}
		return value;
	}
	
	/**
	 * EventBus calls this on the main thread for a posted CloseEvent while the activity is
	 * registered, that is, between onCreate and onDestroy. It dismisses the binding prompt and
	 * closes the page.
	 */
	public void onEventMainThread(CloseEvent event){
		if(bindingTelDialog != null && bindingTelDialog.isShowing()){
			bindingTelDialog.dismiss();
		}
		jsObject.closePage();
	}

}
