/*
 * Shows the page named by the "PromUrl" extra in a WebView, with close, back, forward and refresh
 * buttons below it. The chrome client passes load progress to handler_progress; once progress is
 * above 60, it hides the refresh spinner, shows the refresh button again and updates the back and
 * forward icons through canGoBackOrForward. A refresh also schedules the same reset after 5
 * seconds, so the button comes back even if no progress above 60 is reported. All WebView cookies
 * are cleared whenever the screen stops. The file-chooser callbacks only store the upload
 * callback, and onDismiss later hands it null.
 */
package com.cytalia.estate.groupbuy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.cytalia.estate.R;
import com.cytalia.estate.common.BaseActivity;

public class GroupBuyInfoDetailActivity extends BaseActivity implements View.OnClickListener,
		PopupWindow.OnDismissListener {

	private Button btn_close;
	private Button btn_back;
	private Button btn_forword;
	private Button btn_refresh;
	private ProgressBar Pro_refresh_rot;
	private WebView mWebView;
	private boolean back = false;
	/**
	 * onDismiss reads this flag: when true, the pending upload receives null; when false, one
	 * dismissal is skipped and the flag is set back to true.
	 */
	private boolean clear_out = true;

	private String promotionUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_info_detail);
		promotionUrl = getIntent().getStringExtra("PromUrl");
		super.setUpActionBar("团购详情");
		init();
	}

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	public void init() {
		mWebView = (WebView) this.findViewById(R.id.group_buy_info_detail_webview);
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebViewChromClient_E());
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_INSET);
		mWebView.setHorizontalScrollBarEnabled(false); // 取消水平滚动条
		mWebView.setVerticalScrollBarEnabled(false); // 取消垂直滚动条
		mWebView.loadUrl(promotionUrl);

		WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true); // 大视图模式

		// With LOAD_NO_CACHE every load, refresh included, goes to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// From HONEYCOMB on, the on-screen zoom buttons are hidden and pinch zoom stays on. On
		// older versions, built-in zoom is switched off entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		} else {
			settings.setBuiltInZoomControls(false);
		}
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		btn_close = (Button) findViewById(R.id.btn_close);
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_forword = (Button) findViewById(R.id.btn_forword);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_close.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_forword.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);

		Pro_refresh_rot = (ProgressBar) findViewById(R.id.pro_rotate_refresh);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_back:
			// The icons are checked right away and again by the progress handler, because the back
			// state may change once the navigation has loaded.
			mWebView.goBack();
			canGoBackOrForward();
			break;
		case R.id.btn_forword:
			mWebView.goForward();
			canGoBackOrForward();
			break;
		case R.id.btn_refresh:
			mWebView.loadUrl(mWebView.getUrl().toString());
			Pro_refresh_rot.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.GONE);
			// A fallback reset after 5000 ms, in case no progress message above 60 arrives.
			handler_progress.postDelayed(new Runnable() {
				@Override
				public void run() {
					Pro_refresh_rot.setVisibility(View.GONE);
					btn_refresh.setVisibility(View.VISIBLE);
					canGoBackOrForward();
				}
			}, 5000);
			break;
		default:
			break;
		}
	}

	private void canGoBackOrForward() {
		if (mWebView.canGoBack()) {
			btn_back.setBackgroundResource(R.drawable.browser_bottom_back_true);
		} else {
			btn_back.setBackgroundResource(R.drawable.browser_bottom_back_false);
		}
		if (mWebView.canGoForward()) {
			btn_forword.setBackgroundResource(R.drawable.browser_bottom_fowrord_true);
		} else {
			btn_forword.setBackgroundResource(R.drawable.browser_bootom_forword_false);
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// CookieManager is shared by every WebView in the app, so this also clears cookies that
		// other screens set. createInstance is called first because older platforms require it.
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
	}


	/**
	 * Set by start_intent and consumed by onDismiss.
	 */
	private ValueCallback<Uri> mUploadMessage;

	public class WebViewChromClient_E extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// newProgress runs from 0 to 100 and is passed as msg.what.
			handler_progress.sendEmptyMessage(newProgress);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			new AlertDialog.Builder(GroupBuyInfoDetailActivity.this)
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The third argument, false, means the choice is not retained, so the
							// page asks again on its next request.
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setCancelable(false)
					.show();
		}

		// 用于处理上传文件
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			start_intent(uploadMsg);
		}

		// 用于处理上传文件
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			start_intent(uploadMsg);
		}


		/**
		 * Only keeps the callback; no chooser is opened here.
		 */
		private void start_intent(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
		}

		// 用于处理上传文件
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
				String capture) {
			start_intent(uploadMsg);
		}

	}

	/**
	 * Example: progress 45 does nothing, while 70 and then 100 each post the same reset. The reset
	 * runs on the next pass of the main-thread loop.
	 */
	private Handler handler_progress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Page mostly loaded: hide the spinner and restore the refresh button
			if (msg.what > 60) {
				handler_progress.postDelayed(new Runnable() {
					@Override
					public void run() {
						Pro_refresh_rot.setVisibility(View.GONE);
						btn_refresh.setVisibility(View.VISIBLE);
						canGoBackOrForward();
					}
				}, 0);
			}
		}
	};

	/**
	 * 弹窗关闭时的处理
	 */
	@Override
	public void onDismiss() {
		if (clear_out) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		} else {
			clear_out = true;
		}
	}

}
