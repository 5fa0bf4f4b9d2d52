/*
 * Shows news by category. Each resume fetches the category list, rebuilds the tab strip and pager
 * pages from it, and keeps tabs and pages in step both ways. Tab taps arrive through select and
 * move the pager, while the pager's page-change listener moves the tab highlight. Pressing back
 * asks before ending the whole process, and onResume and onPause bracket the page analytics.
 */
package com.cytalia.estate.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.cytalia.estate.R;
import com.cytalia.estate.common.CustomeTab;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends FragmentActivity implements OnHttpTaskExecuteListener, CustomeTab.TabSelectListener {
	private static final String tag = "NewsActivity";
	ViewPager pager;
	NewsPagerAdapter pagerAdapter;
	CustomeTab tab;
	UrlGenerator urlGenerator;
	HttpTaskHandler httpHandler;
	String[] types;
	ActionBar bar;
	LinearLayout ll_processbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);
		pager = (ViewPager) findViewById(R.id.news_pager);
		tab = (CustomeTab) findViewById(R.id.tab_holder);
		ll_processbar = (LinearLayout) findViewById(R.id.ll_processbar);
		tab.setTabListener(this);
		// 设置数据适配器，viewpager联动
		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		// This generator is built once and reused by every request made from onResume.
		urlGenerator = new UrlGenerator("getNewsClasses");
		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tab.setSelectIndex(position);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new handler is made on each resume, so returning to the screen reloads the categories;
		// onStop cancels the latest one.
		httpHandler = new HttpTaskHandler(this);
		httpHandler.execute(urlGenerator);
		//页面统计
		MobclickAgent.onEvent(this, "news");
		// This pairs with StatService.onPageEnd in onPause under the same page name.
		StatService.onPageStart(this, "资讯");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		//page end
		StatService.onPageEnd(this, "资讯");
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		try {
			JSONObject jsonObj = new JSONObject(httpTaskResult.getHttpResult());
			// The "class" field is one comma-separated string. For example, "a,b,c" yields three
			// tabs and three pages, and the first is selected.
			types = jsonObj.getString("class").split(",");

			// Clearing first keeps repeated resumes from stacking duplicate tabs.
			tab.removeAllTabs();
			for (String type : types) {
				tab.addTab(type);
			}
			tab.setSelectIndex(0);

			pagerAdapter.setData(types);
			ll_processbar.setVisibility(View.INVISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void select(int position) {
		pager.setCurrentItem(position);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 重写onkeyDown方法
		// Every key returns true and is consumed, so back never finishes the activity by default.
		// Only a first press, not an auto-repeat, opens the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return true;
	}

	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定要退出吗?");

		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// Ends the app's whole process, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());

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

}
