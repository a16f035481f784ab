/*
 * Shows a web page in a WebView, using the "url", "title", "description" and "from" Intent extras,
 * where "from" picks the title text and which share buttons appear. Before each load, initWebView
 * writes a "token=" cookie for the url. On Lollipop and later, the load waits for the
 * session-cookie removal callback; on older versions it runs straight away. MyWebViewClient keeps
 * navigation inside the WebView, shows and hides progress, and swaps to the failure layout on
 * errors, from which the reset button runs initWebView again. Sharing builds a ShareModel and
 * opens SharePopupWindow, started either by the title buttons or by the page's JavaScript through
 * the "android" interface, and QQ results return through onActivityResult.
 */
package com.zalrilio.testbank.question.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.question.activity.JuniorActivity;
import com.zalrilio.testbank.third.share.QQShareListener;
import com.zalrilio.testbank.third.share.ShareModel;
import com.zalrilio.testbank.third.share.SharePopupWindow;
import com.zalrilio.testbank.third.universalimageloader.utils.L;
import com.zalrilio.testbank.utils.UserBehavior.UserBehaviorAspect;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.net.TokenManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BaseWebActivity extends BaseActivity implements View.OnClickListener {

	private View mTitle;
	private WebView webView;
	private String url;
	private String title;
	private String description;
	/**
	 * Created with the activity, so it posts to the main looper; only layout2picture uses it, for
	 * its 100 ms delay.
	 */
	private Handler mHandler = new Handler();
	private RelativeLayout mWeb; // 有网络时显示的布局
	private RelativeLayout mNoweb; // 无网络或者加载失败时显示的布局
	private TextView mTvSharePicture; // 分析报告的分享
	private RelativeLayout mRlCancer; // 标题返回布局
	private Button mReset;
	private LinearLayout layoutWebView;// 需要分享的布局。
	private TextView mTextTitle; // 标题
	private String TAG = BaseWebActivity.class.getSimpleName();
	// 页面来源，决定标题与分享按钮
	String from;
	/**
	 * Given text only when from is "parentBind"; clicking it shares the plain url, without the
	 * "&share=1" suffix used by mTvSharePicture.
	 */
	private TextView rightOpe;
	/**
	 * Stays null until the delayed task posted by layout2picture has run viewShot.
	 */
	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analysis_report);
		// Read before initView, because the title and button choices there branch on it.
		from = getIntent().getStringExtra("from");
		initView();
		initWebView();
		initListener();
	}

	public void initView() {
		mWeb = (RelativeLayout) findViewById(R.id.rl_web);
		mNoweb = (RelativeLayout) findViewById(R.id.rl_no_web);
		rightOpe = (TextView)findViewById(R.id.btn_right_ope);
		mWeb.setVisibility(View.VISIBLE);
		mNoweb.setVisibility(View.GONE);
		mReset = (Button) findViewById(R.id.btn_reset);
		mTextTitle= (TextView) findViewById(R.id.text_title);
		mRlCancer= (RelativeLayout) findViewById(R.id.rl_cancer);
		mTvSharePicture = (TextView) findViewById(R.id.tv_share_picture);
		mTitle = findViewById(R.id.rl_title);
		mTitle.setVisibility(View.VISIBLE);

		title=getIntent().getStringExtra("title");
		// For example, from "upscore" gives a fixed title and a visible share button, while
		// "store" and "cmcc" set only the title and leave the share button as the layout defines
		// it. A null or unknown from falls to the else branch and shows the "title" extra.
		if(android.text.TextUtils.equals(from, "upscore")){
			mTextTitle.setText("分析报告");
			mTvSharePicture.setVisibility(View.VISIBLE);
			mTvSharePicture.setText("分  享");
		}else if(TextUtils.equals(from, "active") || TextUtils.equals(from, "advert")){
			mTextTitle.setText(title);
			mTvSharePicture.setVisibility(View.GONE);
		}else if(TextUtils.equals(from, "message")){
			mTextTitle.setText("消息详情");
			mTvSharePicture.setVisibility(View.GONE);
		}else if(TextUtils.equals(from, "parentBind")){
			mTextTitle.setText("绑定家长端"); 
			rightOpe.setText("分享");
			mTvSharePicture.setVisibility(View.GONE);
		}else if(TextUtils.equals(from, "store")){
        	mTextTitle.setText("积分商城");
		}else if(TextUtils.equals(from, "cmcc")){
        	mTextTitle.setText("移动会员激活");
		}else{
			mTextTitle.setText(title);
		}
		
		layoutWebView = (LinearLayout) findViewById(R.id.ll_webview);
		webView = (WebView) findViewById(R.id.webview);
		// Read here but first used in initWebView; a null url skips the cookie write in both
		// branches below.
		url = getIntent().getStringExtra("url");
		description = getIntent().getStringExtra("description");
		
	}

	/**
	 * 初始化网页配置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setSupportZoom(true);
		// 不显示内置缩放控件
		webSettings.setBuiltInZoomControls(false); 
		// 设置WebView是否保存表单数据
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true); // 启用js脚本
		// 调用public void setDomStorageEnabled (boolean flag) 方法设置启用或禁用DOM缓存。
		webSettings.setDomStorageEnabled(true);
		// 本地设置支持缩放,默认false
		webSettings.setSupportZoom(true);
		// 优先使用缓存，缓存不可用时再从网络加载
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 启用支持数据库APIs的地方,默认false
		webSettings.setDatabaseEnabled(true); 
		// 设置应用程序缓存 AppCache 的API是否可用。默认不可用
		webSettings.setAppCacheEnabled(true); 
		// 设置WebView是否可以访问本地文件系统。默认是可访问的
		webSettings.setAllowFileAccess(true); 
		// 设置WebView 是否可以保存密码。默认是true
		webSettings.setSavePassword(true);
		webSettings.setUseWideViewPort(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

		// Exposes JSShareInterface to page scripts as the global object "android", so the page can
		// call android.Share(...).
		webView.addJavascriptInterface(new JSShareInterface(), "android");
		if(TextUtils.equals(from, "store")){
			webView.setBackgroundColor(getResources().getColor(R.color.bg_aqua_color));
		}
		// 把token写入该url的cookie
		final StringBuilder mToken = new StringBuilder();
		// Builds the cookie text; a token value of "abc" gives "token=abc", which is then bound to
		// url.
		mToken.append("token").append("=").append(TokenManager.getToken(this));
		
		// Must run before CookieSyncManager.getInstance() is called in the pre-Lollipop path
		// further down.
		CookieSyncManager.createInstance(this);
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Removal runs asynchronously here, so the token is written once it has finished.
			cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean removed) {
					if (mToken != null && url != null) {
						cookieManager.setCookie(url, mToken.toString());
					}
					// flush persists the new cookie, and loading inside this callback ensures the
					// request goes out after the old session cookies are gone.
					cookieManager.flush();
					webView.loadUrl(url);
				}
			});
			// Stops the pre-Lollipop steps below from running a second cookie write and load.
			return;
		}
		cookieManager.removeSessionCookie();
		if (mToken != null && url != null) {
			cookieManager.setCookie(url, mToken.toString());
		}
		// Pre-Lollipop counterpart of flush, done before loading so the request carries the token.
		CookieSyncManager.getInstance().sync();
		webView.loadUrl(url);
	}

	/**
	 * 监听事件
	 */
	public void initListener() {
		mRlCancer.setOnClickListener(this);
		mTvSharePicture.setOnClickListener(this);
		mReset.setOnClickListener(this);
		rightOpe.setOnClickListener(this);
	}

	/**
	 * 布局转图片
	 */
	public void layout2picture(){
		webView.setDrawingCacheEnabled(true);
		webView.buildDrawingCache();
		// The bitmap is filled in 100 ms later, so code that reads it right after this call still
		// sees the old value or null.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bitmap = viewShot(webView);
			}
		}, 100);
	}
    
	/**
	 * Measures with UNSPECIFIED specs, so the size is the view's own desired size, not its
	 * on-screen bounds. It returns null when the view is null, when either measured side is 0, or
	 * when both allocations run out of memory. At ARGB_8888 (4 bytes per pixel), a 1080x3000 view
	 * needs about 13 MB.
	 */
	public static Bitmap viewShot(View view) {  
	    Bitmap bm = null;  
	    if (view != null) {  
	        view.setDrawingCacheEnabled(true);  
	        view.buildDrawingCache();  
	        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,  
	                View.MeasureSpec.UNSPECIFIED);  
	        view.measure(makeMeasureSpec, makeMeasureSpec);  
	        if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {  
	            try {  
	                bm = Bitmap.createBitmap(view.getMeasuredWidth(),  
	                        view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);  
	            } catch (OutOfMemoryError e) {  
	                // Asks for a collection and retries the allocation once; a second
	                // OutOfMemoryError returns null.
	                System.gc();  
	                try {  
	                    bm = Bitmap.createBitmap(view.getMeasuredWidth(),  
	                            view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);  
	                } catch (OutOfMemoryError ee) {  
	                    L.e("viewShot error", ee);  
	                    return bm;  
	                }  
	            }  
	            Canvas bigCanvas = new Canvas(bm);
	            Paint paint = new Paint();
	            bigCanvas.drawBitmap(bm, 0, bm.getHeight(), paint);
	            view.draw(bigCanvas);  
	            // Releases the drawing cache built at the start of this method.
	            view.destroyDrawingCache();  
	        } else {  
	            L.e("viewShot size error");  
	        }  
	    }  
	    return bm;  
	}  

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		// 返回，来自广告时跳转小初页面
		case R.id.rl_cancer:
			if(android.text.TextUtils.equals(from, "advert")){
				Intent intent = new Intent(BaseWebActivity.this, JuniorActivity.class);
				startActivity(intent);			
			}
			// Every exit through the title back button returns result code 404 to the caller.
			setResult(404);
			finish();
			break;
		case R.id.tv_share_picture:
			ShareModel model = new ShareModel();
			model.appName = "陕旅英语";
			model.title = title;
			model.summary = description;
			model.targetUrl = url+"&share=1";
			model.imageUri = Utils.getLocalImagePath(this);
			model.type = "webpage";
			SharePopupWindow window = new SharePopupWindow(this, model, new QQShareListener());
			window.show();
			break;		
		case R.id.btn_right_ope:
		case R.id.btn_reset: // 重新加载页面
			// Both ids share one case, and this check separates reload from share.
			if(v.getId() == R.id.btn_reset){
				mWeb.setVisibility(View.VISIBLE);
				mNoweb.setVisibility(View.GONE);
				// Rerunning initWebView reapplies the settings, rewrites the token cookie and
				// reloads url.
				initWebView();
			}else{
				ShareModel model2 = new ShareModel();
				model2.appName = "陕旅英语";
				model2.title = title;
				model2.summary = description;
				model2.targetUrl = url;
				model2.imageUri = Utils.getLocalImagePath(this);
				model2.type = "webpage";
				SharePopupWindow window2 = new SharePopupWindow(this, model2, new QQShareListener());
				window2.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Built once in the static block, then reused each time onDestroy creates its JoinPoint.
	 */
	private static final JoinPoint.StaticPart onDestroyJoinPoint;
	static {
		Factory eventFactory = new Factory("BaseWebActivity.java",
				BaseWebActivity.class);
		onDestroyJoinPoint = eventFactory.makeSJP("method-execution", eventFactory.makeMethodSig("4", "onDestroy", "com.zalrilio.testbank.question.base.BaseWebActivity", "", "", "", "void"), 354);
	}
	@Override
	protected void onDestroy() {
		// Made before super.onDestroy so the aspect gets this instance as both this and target.
		JoinPoint joinPoint = Factory.makeJP(onDestroyJoinPoint, this, this);
		try {
			super.onDestroy();
			webView = null;
		} finally {
			// In finally, so the aspect still hears about termination if super.onDestroy throws.
			UserBehaviorAspect.aspectOf().onTerminate(joinPoint);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ 分享的结果经这里交给监听
		Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if(android.text.TextUtils.equals(from, "advert")){
			Intent intent = new Intent(BaseWebActivity.this, JuniorActivity.class);
			startActivity(intent);			
		}else if(android.text.TextUtils.equals(from, "parentBind")){
			setResult(404);
		}
		finish();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles page events for the single WebView; its callbacks touch the activity's layouts and
	 * progress indicator.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 当用户点击WebView中的链接，在打开新的链接时，使用同一个WebView，而不是打开系统的浏览器。
			view.loadUrl(url);
			// 表示消费掉这次点击事件，不再继续向下传递
			return true; 
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns image loading back on if some setting turned it off, so finished pages show
			// their images.
			if(!view.getSettings().getLoadsImagesAutomatically()){
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			// The share button is enabled once a page has finished loading.
			mTvSharePicture.setEnabled(true);
			// 加载完毕关闭等待
			stopProgress();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 清空webView中的内容，改为显示加载失败布局
			view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			// Hides the web layout and shows the failure layout, whose reset button reloads
			// through initWebView.
			mWeb.setVisibility(View.GONE);
			mNoweb.setVisibility(View.VISIBLE);
			// 加载失败关闭等待
			stopProgress();
		}
		
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 开始加载网页打开等待
			showProgress();
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
	    	handler.cancel();// 证书无效时不继续加载
		}
	}
	
	private class JSShareInterface {
    	
    	@JavascriptInterface
    	public void Share(String jsonShare){
    		// 获取分享参数
    		ShareModel model = new ShareModel();
    		// The title and summary are fixed; only the target url comes from the page.
    		model.title = "我有一个超棒的陕旅版英语App推荐给你，新用户赠送VIP!";
    		model.summary = "官方出品，权威内容，知识点评测精炼，让我的英语学习so easy!";
    		// The page's argument is appended as is, so "share?id=7" gives BASE_SERVER_URL
    		// followed by "share?id=7".
    		model.targetUrl = StartApp.BASE_SERVER_URL + jsonShare;
    		model.imageUri = Utils.getLocalImagePath(BaseWebActivity.this);
    		model.type = "webpage";
    		SharePopupWindow window = new SharePopupWindow(BaseWebActivity.this, model, new QQShareListener());
			window.show();
    	}
	}
}
