/*
 * Hosts a VIP purchase web page in a WebView and signs the page in by writing the stored token as
 * a cookie before loading it. Page scripts call back through a bridge named "android" to open the
 * activation-code screen or to start WeChat or Alipay payment through PayCenter. When PayCenter
 * reports success, the page's getVipTime() result is shown in a dimmed success popup. Links to the
 * purchase host stay in the WebView and other links go to external apps. A load error swaps the
 * WebView for an error layout that the reset button restores, and a page title containing
 * "loggedIn" opens the forced-logout screen.
 */
package com.zalrilio.testbank.personal.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.CommonConfig;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.entity.PaymentEnum;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.third.pay.PayCenter;
import com.zalrilio.testbank.third.umeng.ExitLoginActivity;
import com.zalrilio.testbank.utils.PopupWindowUtils;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.utils.net.TokenManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuyVipWebViewActivity extends BaseActivity implements View.OnClickListener, PayCenter.OnPayResultListener
{


	private WebView mWebView;
	private static final String APPID = "11025768";
	private static final String ANDROID_TYPE = "1";
	private RelativeLayout mCanncer;

	private TextView mBuyRecord;
	private PopupWindow mPopupWindow;
	private RelativeLayout mErrorReLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buyvipwebview);
		initView();
		initData();
	}

	@SuppressLint("JavascriptInterface")
	private void initData()
	{
		mCanncer.setOnClickListener(this);
		mBuyRecord.setOnClickListener(this);
		// Registers this activity with PayCenter so that a finished payment reaches onSuccess
		// below.
		PayCenter.setmOnPayResultListener(this);

		CookieSyncManager.createInstance(BuyVipWebViewActivity.this);
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The token cookie is set for this exact URL, so the cookie host matches the page that is
		// loaded.
		final String url = RequestAddress.BUY_VIP_WEB + "?appId=" + APPID+"&type="+ANDROID_TYPE+"&product="+CommonConfig.SP_CHANNEL;
		final String cookieStr = "token=" +TokenManager.getToken(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Removal runs asynchronously here, so the token is written once it has finished.
			cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean removed) {
					cookieManager.setCookie(url,cookieStr);
					cookieManager.flush();
					mWebView.loadUrl(url);
				}
			});
		} else {
			// Before Lollipop these cookie calls are synchronous, so the cookie can be set and
			// synced straight after removal and the page loaded at once.
			cookieManager.removeSessionCookie();
			cookieManager.setCookie(url,cookieStr);
			CookieSyncManager.getInstance().sync();
			mWebView.loadUrl(url);
		}
		// Exposes AndroidToJS to page scripts as window.android; only its @JavascriptInterface
		// methods can be called from the page.
		mWebView.addJavascriptInterface(new AndroidToJS(),"android");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		mCanncer = (RelativeLayout) findViewById(R.id.rela_cancer);
		mBuyRecord = (TextView) findViewById(R.id.tv_buy_record);
		mWebView = (WebView) findViewById(R.id.webview);
		mErrorReLayout = (RelativeLayout) findViewById(R.id.rl_error_web);

		mWebView.setBackgroundColor(0x00000000);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.getSettings().setJavaScriptEnabled(true);
		//设置横向滚动条
		mWebView.setHorizontalScrollBarEnabled(true);
		//设置再次出发页面不跳转浏览器
		mWebView.setWebViewClient(new PayWebViewClient());
		mWebView.setWebChromeClient(new PayWebViewChromeClient());

		findViewById(R.id.btn_reset).setOnClickListener(this);

	}

	/**
	 * Shared click handler for the title bar, the reset button and the popup's confirm button,
	 * which showPop registers each time it builds the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.bt_confirm:
				dismissPop();
				startActivity(new Intent(BuyVipWebViewActivity.this,JuniorActivity.class));
				finish();
				break;
			case R.id.btn_reset:
				// The WebView is shown again before reloading; if the reload fails,
				// onReceivedError hides it again.
				requestResult(true);
				mWebView.reload();
				break;
			case R.id.tv_buy_record:
				startActivity(new Intent(BuyVipWebViewActivity.this,BuyRecordActivity.class));
				break;
			case R.id.rela_cancer:
				SystemUtils.hideKeyboard(BuyVipWebViewActivity.this);
				finish();
				break;
		}
	}


	/**
	 * evaluateJavascript needs KitKat, so on older devices a successful payment shows no popup.
	 * The script's value arrives JSON-encoded, so a string result keeps its quotes in the popup
	 * text.
	 */
	@Override
	public void onSuccess() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript("javascript:getVipTime()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
						showPop(s);
				}

			});
		}


	}
	//定义一个webclient类

	private class PayWebViewClient extends WebViewClient
	{
		/**
		 * Always returns true, so the WebView never navigates on its own. Purchase-host URLs are
		 * loaded here explicitly, other URLs go to ACTION_VIEW, and a link that no app can handle
		 * is dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isPayPageUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// no app can open this link
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, String url)
		{
			// Turns automatic image loading on if it is off, then hides the progress started in
			// onPageStarted.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			stopProgress();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			requestResult(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}
	}

	private boolean isPayPageUrl(String url)
	{
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(RequestAddress.BUY_VIP_WEB);
		Uri target = Uri.parse(url);
		String host = target.getHost();
		String scheme = target.getScheme();
		if (host == null || base.getHost() == null || !host.equalsIgnoreCase(base.getHost())) {
			return false;
		}
		return scheme != null && (scheme.equalsIgnoreCase(base.getScheme()) || scheme.equalsIgnoreCase("https"));
	}

	/**
	 * true shows the WebView and hides the error layout, and false does the reverse, so exactly
	 * one of the two is visible.
	 */
	private void requestResult(boolean hasResult)
	{
		mWebView.setVisibility(hasResult?View.VISIBLE:View.GONE);
		mErrorReLayout.setVisibility(hasResult?View.GONE:View.VISIBLE);
	}

	private class PayWebViewChromeClient extends WebChromeClient
	{
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A title containing "loggedIn" hides the page and opens ExitLoginActivity with a
			// message that the account was signed in on another device.
			if (title.contains("loggedIn"))
			{
				requestResult(false);
				Intent intent = new Intent(BuyVipWebViewActivity.this,ExitLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("msg","你的账号在另外一台设备登录。如非本人操作，则密码可能泄露，建议修改密码。");
				startActivity(intent);
			}
		}
	}
	/**
	 * The WebView calls these methods on its own bridge thread, not the UI thread.
	 */
	private class AndroidToJS
	{
		@JavascriptInterface
		public void ToCodeWeb()
		{
			startActivity(new Intent(BuyVipWebViewActivity.this,ActivationCodeActivity.class));
		}
		@JavascriptInterface
		public void Pay(String goodsId,String payment,String number)
		{
			HashMap<String, String> params = new HashMap<>();
			params.put("goodsId",goodsId);
			params.put("number",number);

			if (TextUtils.equals(payment,PaymentEnum.PAYMENT_ENUM_WECHAT.getPaySign()))
			{
				//调取微信支付
				PayCenter.weChatPay(BuyVipWebViewActivity.this , params);
			}
			else if (TextUtils.equals(payment,PaymentEnum.PAYMENT_ENUM_ALI.getPaySign()))
			{
				//调取支付宝支付
				PayCenter.aliPay(BuyVipWebViewActivity.this, params);
			}
		}
	}

	/**
	 * Restores full window alpha, clears the dim flag and drops the popup reference. It does
	 * nothing when no popup is showing.
	 */
	private void dismissPop()
	{
		if (mPopupWindow!=null&& mPopupWindow.isShowing())
		{
			WindowManager.LayoutParams lp =getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setAttributes(lp);
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	private void showPop(String time)
	{
		// Closes any earlier popup so that at most one is showing and the dim is not applied
		// twice.
		dismissPop();
		View contentView = View.inflate(BuyVipWebViewActivity.this, R.layout.popu_vip_success, null);
		TextView tipTime = (TextView) contentView.findViewById(R.id.tv_word_second);
		// Each ASCII "(...)" run with at least one character is painted red; an empty time gives
		// "()", which does not match.
		Pattern p1 = Pattern.compile("\\([^\\)]+\\)", Pattern.CASE_INSENSITIVE);
		// The time is wrapped in parentheses here so the pattern above finds it; for example, time
		// "abc" gives "(abc)", which is painted red.
		String word = "恭喜你成功开通VIP服务("+time+")\n畅享全部学习功能";
		Matcher m = p1.matcher(word);
		SpannableStringBuilder style = new SpannableStringBuilder(word);

		while (m.find())
		{
			 ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
			// EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take on the red colour.
			style.setSpan(span,m.start(0),m.end(0), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tipTime.setText(style);
		Button confirm = (Button) contentView.findViewById(R.id.bt_confirm);

		// Routes the confirm tap to the bt_confirm case in onClick.
		confirm.setOnClickListener(this);
		mPopupWindow = PopupWindowUtils.create(contentView,RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.MATCH_PARENT,true);

		// Dims the activity window to 0.3 alpha behind the popup; dismissPop reverses this.
		WindowManager.LayoutParams lp =getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
		mPopupWindow.showAtLocation(contentView,Gravity.CENTER,0,0);
	}


}
