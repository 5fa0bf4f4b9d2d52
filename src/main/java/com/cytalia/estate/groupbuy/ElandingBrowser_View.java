/*
 * Shows a web page in a WebView, its address taken from the "url" intent extra, with bottom
 * buttons for back, forward, refresh and close. onCreate loads the page, then init applies the
 * WebView settings and wires the buttons. A WebChromeClient subclass feeds load progress to
 * handler_progress, which hides the refresh spinner. It also asks the user about each geolocation
 * request and holds the upload callback that onActivityResult or onDismiss later answers. Cookies
 * are cleared each time the activity stops.
 */
package com.cytalia.estate.groupbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cytalia.estate.R;

import java.io.File;

public class ElandingBrowser_View extends Activity implements View.OnClickListener,PopupWindow.OnDismissListener {
	private WebView webView;
	/**
	 * Pending upload callback from the page's file chooser; it is answered once and then set back
	 * to null.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Set from the "jpush" extra; false when the extra is absent.
	 */
	private boolean back = false;
	private String  SD_CARD_TEMP_DIR;
	private Button btn_back;
	private Button btn_forword;
	private Button btn_refresh;
	private Button btn_close;
	private ProgressBar Pro_refresh_rot;
	private boolean clear_out = true;
	/**
	 * Request code for a gallery pick; onActivityResult treats every other code as a camera photo.
	 */
	private int FLAG_PICTURE = 1;
	private int FLAG_PHOTO = 2;
	private String intent_title = "选择源";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_browser_elanding);
		// getExtras() must not be null here, so the starting intent must carry extras.
		String url = getIntent().getExtras().getString("url");
		initWebView(url);
		back = getIntent().getExtras().getBoolean("jpush");
		init();
	}
	@SuppressLint("JavascriptInterface")
	private void initWebView(String url) {
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebViewChromClient_E());
		webView.loadUrl(url);
		// Defines a page function shareWeiXin that forwards to the object exposed as "share",
		// which is this activity.
		webView.loadUrl("javascript:function shareWeiXin(){window.share.shareWeiXin()}");
		// The bridge is added only on API 17 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "share");
		}
	}
	@SuppressLint("SetJavaScriptEnabled") private void init() {
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Geolocation permission data is kept in an app-private directory named database.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dir);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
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
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			if(back){
				
			}
			this.finish();
			break;
		case R.id.btn_back:
			// After each history move, the button images are refreshed to show whether each
			// direction is still available.
			webView.goBack();
			this.canGoBackOrForward();
			break;
		case R.id.btn_forword:
			webView.goForward();
			this.canGoBackOrForward();
			break;
		case R.id.btn_refresh: //刷新
			// Reloads by loading the current address again; the spinner replaces the refresh
			// button until a 5000 ms timer restores it, whatever the load progress.
			webView.loadUrl(webView.getUrl().toString());
			Pro_refresh_rot.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.GONE);
			handler_progress.postDelayed(new Runnable() {
				@Override public void run() {
					Pro_refresh_rot.setVisibility(View.GONE);
					btn_refresh.setVisibility(View.VISIBLE);
				}
			}, 5000);
			break;
		}
	}
	private void canGoBackOrForward() {
		if (webView.canGoBack()) {
			btn_back.setBackgroundResource(R.drawable.browser_bottom_back_true);
		} else {
			btn_back.setBackgroundResource(R.drawable.browser_bottom_back_false);
		}
		if (webView.canGoForward()) {
			btn_forword.setBackgroundResource(R.drawable.browser_bottom_fowrord_true);
		} else {
			btn_forword.setBackgroundResource(R.drawable.browser_bootom_forword_false);
		}
	}
	private Handler handler_progress = new Handler() {
		public void handleMessage(Message msg) {
			// Progress arrives as msg.what from 0 to 100, and each message above 60 schedules its
			// own restore 3000 ms later. Loads reporting 80 and 100 post two restores, both making
			// the same visibility change.
			if (msg.what > 60) {
				handler_progress.postDelayed(new Runnable() {
					@Override public void run() {
						Pro_refresh_rot.setVisibility(View.GONE);
						btn_refresh.setVisibility(View.VISIBLE);
					}
				}, 3000);
			}
		};
	};
	public class WebViewChromClient_E extends WebChromeClient {
		@Override public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Going through the handler keeps the view changes on the thread that created
			// handler_progress.
			handler_progress.sendEmptyMessage(newProgress);
		}

	    @Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The user answers each request; the answer is not kept.
			new AlertDialog.Builder(ElandingBrowser_View.this).setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							callback.invoke( origin, true, false);
						}
					}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							callback.invoke( origin, false, false);
						}
					}).setCancelable(false).show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

	    /**
	     * All three overloads take the same route: the callback is stored for onActivityResult or
	     * onDismiss to answer.
	     */
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			start_intent(uploadMsg);
		}
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			start_intent(uploadMsg);
		}
	    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			start_intent(uploadMsg);
		}
		private void start_intent(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			
		}
	}
	@Override protected void onStop() {
		super.onStop();
		CookieSyncManager.createInstance(getApplicationContext());
		// Every stop removes all WebView cookies, so page logins do not outlast the activity
		// leaving the screen.
		CookieManager.getInstance().removeAllCookie();
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_PICTURE) {//如果选择的是相册中的图片
			if (null != mUploadMessage) {
				Uri result = null;
				// A cancelled pick, or one with no data, answers null so the page's chooser is
				// released.
				if (null != data && resultCode == RESULT_OK) {
					result = data.getData();
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else {
			if (null != mUploadMessage) {
				// Any other request code answers with a file Uri for the path held in
				// SD_CARD_TEMP_DIR.
				Uri result = Uri.fromFile(new File(SD_CARD_TEMP_DIR));
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}
	//// ==== AlertDialog点击外部或返回键取消时mUploadMessage也需要清空 ====
	@Override public void onDismiss() {
		// When clear_out is false the callback is left pending and the flag reset to true, so only
		// that one dismissal skips the cancel.
		if (clear_out) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		} else {
			clear_out = true;
		}
	}
    public void showToast(Context context, Object message) {
        // Uses message.toString(), so any object can be shown.
        Toast.makeText(context, message.toString(), Toast.LENGTH_SHORT).show();
    }
}
