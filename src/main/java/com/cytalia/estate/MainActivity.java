/*
 * Hosts the app's four-section tab screen and checks for a newer app version at start-up. onCreate
 * hides the real action bar and sizes a substitute bar from its height. When a session is logged
 * in, it also starts the location service and broadcasts a "LOGIN" action. It then enables push,
 * builds four tabs that each host their own activity, and sends the version request. A radio group
 * then drives which tab and title are shown. The version reply comes back through
 * OnHttpTaskComplete, which may show an update dialog, and Back opens an exit confirmation that
 * ends the process.
 */
package com.cytalia.estate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cytalia.estate.allbuilding.AllBuildingActivity;
import com.cytalia.estate.common.AlertDialogManager;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.groupbuy.GroupBuyActivity;
import com.cytalia.estate.news.NewsActivity;
import com.cytalia.estate.personal.PersonalActivity;
import com.cytalia.estate.service.AddLocationSrvices;
import com.cytalia.estate.utils.StringUtil;
import com.cytalia.estate.utils.Utils;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements OnHttpTaskExecuteListener {

	public static final String tag = "main activity";
	/**
	 * Pixel height of the theme's action bar, left at 0 when it could not be resolved; being
	 * static, the value stays set across later instances.
	 */
	public static int actionBarHeight = 0;
	public static TabHost tabHost;
	RadioGroup menuGroup;
	View dividBar;
	TextView titleTxt;

	AllBuildingActivity allBuildingActivity;
	/**
	 * Static so the tab buttons and the tab host can be reached without a MainActivity instance.
	 */
	public static RadioButton all, groupBuy, news, personal;
	RelativeLayout fakeActionBar;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature must be requested before setContentView adds content, so this
		// block runs first; the bar is hidden at once and kept only to read its theme height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			if (getActionBar() != null) {
				getActionBar().hide();
				TypedValue tv = new TypedValue();
				if (getTheme().resolveAttribute(
						android.R.attr.actionBarSize, tv, true)) {
					actionBarHeight = TypedValue.complexToDimensionPixelSize(
							tv.data, getResources().getDisplayMetrics());
				}
			}
		}

		if (SessionManager.getInstance(this).isLogin()) {
			startService(new Intent(this, AddLocationSrvices.class));

			Intent intent = new Intent();
			intent.setAction("LOGIN");
			sendBroadcast(intent);
		}
		setContentView(R.layout.activity_main);
		// 开启推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

		fakeActionBar = (RelativeLayout) findViewById(R.id.fake_action_bar);
		fakeActionBar.setVisibility(View.GONE);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fakeActionBar
				.getLayoutParams();
		// A height of 0 means no action bar size was found (older platform, no bar, or unresolved
		// attribute), so the substitute bar falls back to 47dp converted to pixels.
		if (actionBarHeight != 0) {
			params.height = actionBarHeight;
		} else {
			params.height = (int) Utils.convertDpToPixel(47f, this);
		}
		Log.i(tag, String.valueOf(actionBarHeight));
		fakeActionBar.setLayoutParams(params);
		menuGroup = (RadioGroup) findViewById(R.id.tab_group);
		// The listener is attached before the tabs exist, but it only fires on a later check
		// change, by which time tabHost is set.
		menuGroup.setOnCheckedChangeListener(checkChange);

		dividBar = findViewById(R.id.divid_bar);

		tabHost = getTabHost();
		titleTxt = (TextView) findViewById(R.id.title_txt);
		all = (RadioButton) findViewById(R.id.all_button);
		groupBuy = (RadioButton) findViewById(R.id.groupbuy_button);
		news = (RadioButton) findViewById(R.id.news_button);
		personal = (RadioButton) findViewById(R.id.personal_button);

		Intent allIntent = new Intent().setClass(this, AllBuildingActivity.class);
		// 创建一个TabSpec对象，该对象负责为TabHost添加选项卡
		TabHost.TabSpec tabSpecAll = tabHost
				.newTabSpec("全部楼盘")
				.setIndicator("全部楼盘")
				.setContent(allIntent);// 全部楼盘的内容

		Intent groupBuyIntent = new Intent().setClass(this, GroupBuyActivity.class);
		TabHost.TabSpec tabSpecGroupBuy = tabHost.newTabSpec("团购").setIndicator("团购")
				.setContent(groupBuyIntent);

		Intent newsIntent = new Intent().setClass(this, NewsActivity.class);
		TabHost.TabSpec tabSpecNews = tabHost.newTabSpec("资讯").setIndicator("资讯")
				.setContent(newsIntent);// 资讯的内容

		Intent personalIntent = new Intent().setClass(this, PersonalActivity.class);
		TabHost.TabSpec tabSpecPersonal = tabHost.newTabSpec("个人")
				.setIndicator("个人")
				.setContent(personalIntent);// 个人的内容

		// Tabs are added in the same order as the radio buttons, and their tags are the strings
		// the check listener switches to, so a tag typo would leave that tab unreachable.
		tabHost.addTab(tabSpecAll);// 添加第一个标签
		tabHost.addTab(tabSpecGroupBuy);
		tabHost.addTab(tabSpecNews);
		tabHost.addTab(tabSpecPersonal);

		tabHost.setCurrentTab(0);

		CheckOutVerison();
	}

	private void CheckOutVerison() {
		UrlGenerator url = new UrlGenerator("GetVerCode");
		HttpTaskHandler handler = new HttpTaskHandler(this);
		handler.execute(url);
	}

	RadioGroup.OnCheckedChangeListener checkChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The divider is shown first and then hidden again for the first two tabs, so only the
			// news and personal tabs keep the divider and the substitute title bar.
			dividBar.setVisibility(View.VISIBLE);
			switch (checkedId) {
			case R.id.all_button:
				tabHost.setCurrentTabByTag("全部楼盘");
				titleTxt.setText("全部楼盘");
				fakeActionBar.setVisibility(View.GONE);
				dividBar.setVisibility(View.GONE);
				break;
			case R.id.groupbuy_button:
				tabHost.setCurrentTabByTag("团购");
				titleTxt.setText("团购");
				fakeActionBar.setVisibility(View.GONE);
				dividBar.setVisibility(View.GONE);
				break;
			case R.id.news_button:
				tabHost.setCurrentTabByTag("资讯");
				titleTxt.setText("资讯");
				fakeActionBar.setVisibility(View.VISIBLE);
				break;
			case R.id.personal_button:
				tabHost.setCurrentTabByTag("个人");
				titleTxt.setText("个人中心");
				fakeActionBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key event reaches the default handling; only a first
		// Back press, not a held repeat, opens the exit dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dialog();
		}
		return true;
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Ends the whole process rather than finishing the activity, so the tab activities
				// and the activity stack go with it.
				Process.killProcess(Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Only the reply to the "GetVerCode" request sent by CheckOutVerison is handled; other
		// methods are ignored.
		if (httpTaskResult.getMethod().equals("GetVerCode")) {
			String version, url, isForce, content;
			JSONObject jsonObject;
			try {
				// A body that is not a JSON object throws JSONException, which is printed and
				// skips the update check entirely; optString returns "" for missing keys, so the
				// fields below are never null.
				jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				version = jsonObject.optString("version");
				url = jsonObject.optString("url");
				isForce = jsonObject.optString("isForce");
				content = jsonObject.optString("content");
				String oldVersionname = Utils.getAppVersionName(this);

				// Versions are split at the dots and compared part by part as numbers, so "1.10" is
				// newer than "1.9" and "1.2" equals "1.2.0". A missing or empty version has no
				// parts, so no update dialog appears.
				String[] versionNum = new String[0];
				if (!(StringUtil.isNull(version))
						&& !(StringUtil.isNull(version.replace(".", "")))) {
					versionNum = version.split("\\.");
				}

				String[] oldVersionNum = new String[0];
				if (!(StringUtil.isNull(oldVersionname))
						&& !(StringUtil.isNull(oldVersionname.replace(".", "")))) {
					oldVersionNum = oldVersionname.split("\\.");
				}

				// Worked example: installed "2.0.3" against server "2.1" compares 2 with 2, then 0
				// with 1, giving a negative result, so the loop stops and the dialog is offered.
				int compare = 0;
				for (int i = 0; compare == 0
						&& i < Math.max(versionNum.length, oldVersionNum.length); i++) {
					compare = Long.compare(versionPart(oldVersionNum, i),
							versionPart(versionNum, i));
				}

				// Only a strictly newer server version shows the dialog; equal or older versions
				// do nothing.
				if (compare < 0) {
					AlertDialogManager alertDialogManager = new AlertDialogManager();
					// Only the exact string "1" passes true; any other value, including an empty
					// one from a missing key, passes false.
					if (isForce.equals("1")) {
						alertDialogManager.showUpdateDialog(this, true, content,
								url);
					} else {
						alertDialogManager.showUpdateDialog(this, false,
								content, url);
					}

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * The leading digits of part i as a number, e.g. 3 for "3-beta"; a missing part, or one that
	 * starts with no digit, counts as 0.
	 */
	private static long versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		// An empty digit string returns 0 before parseLong, which would otherwise throw on "".
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

}
