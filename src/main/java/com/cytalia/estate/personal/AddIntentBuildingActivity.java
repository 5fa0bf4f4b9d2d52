/*
 * Shows the intended buildings for one person by posting their name and phone extras to the
 * server's AddNetInBuilding method once in onCreate, then filling the list from the reply. An
 * empty or failed reply shows a single message row instead. A KillActivity broadcast closes the
 * screen. Both the back button and the Back key close it on Lollipop and later, but only send the
 * task to the background on older systems.
 */
package com.cytalia.estate.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cytalia.estate.R;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示意向楼盘列表
 */
public class AddIntentBuildingActivity extends BaseActivity implements
		OnHttpTaskExecuteListener {

	Context mContext;
	ListView lv_baselv;
	List<IntentBuilding> list;
	String name;
	String tel;
	Receiver receiver;

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baselistview);
		super.setUpActionBar("意向楼盘");
		mContext = this;
		lv_baselv = (ListView) findViewById(R.id.lv_baselv);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		// The caller passes the phone under the key phone; it is sent to the server as tel.
		tel = intent.getStringExtra("phone");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("KillActivity");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(receiver = new Receiver(), intentFilter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Build.VERSION.SDK is the API level as a string, so it is parsed before the
				// comparison.
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
					finish();
				} else {
					moveTaskToBack(true);
				}
			}
		});
		getIntentBuilding();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void getIntentBuilding() {
		UrlGenerator urlGenerator = new UrlGenerator("AddNetInBuilding");
		urlGenerator.setParameter("session_id", SessionManager.getInstance(
				mContext).getUserInfo().getSessionId());
		urlGenerator.setParameter("name", name);
		urlGenerator.setParameter("tel", tel);
		HttpTaskHandler httpTaskHandler = new HttpTaskHandler(this);
		httpTaskHandler.setHttpMethod("post");
		httpTaskHandler.execute(urlGenerator);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		if (httpTaskResult.getMethod().equals("AddNetInBuilding")) {
			// A new list is made before parsing, so any failure below leaves it empty and falls
			// through to the message row.
			list = new ArrayList<IntentBuilding>();
			try {
				JSONObject jsonObject = new JSONObject(
						httpTaskResult.getHttpResult());
				// A login_status of 0 skips the items and gives the empty-list message. A missing
				// items array throws and ends the same way.
				if (!jsonObject.optString("login_status").equals("0")) {
					JSONArray jsonArray = jsonObject.getJSONArray("items");
					if (jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							IntentBuilding intentBuilding = new IntentBuilding(
									temp);
							list.add(intentBuilding);
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (list.size() == 0) {
				ErrorAdapter errorAdapter = new ErrorAdapter(mContext, "没有意向房源");
				lv_baselv.setAdapter(errorAdapter);
			} else {
				IntentBuildingAdapter intentBuildingAdapter = new IntentBuildingAdapter(
						mContext, list);
				lv_baselv.setAdapter(intentBuildingAdapter);
			}

		}
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("KillActivity")) {
				AddIntentBuildingActivity.this.finish();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats of a held Back key trigger nothing, though the return below still consumes them.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
				finish();
			} else {
				moveTaskToBack(true);
			}
		}
		// Back presses stop here; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
