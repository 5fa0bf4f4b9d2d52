/*
 * Shows the buildings that accept reservations so one can be picked for a customer, and lets the
 * user search them. onCreate reads the customer and mode extras, builds the adapter and requests
 * getAllItems. The search box repeats that request with a keyword, or without one when the box is
 * empty. Every getAllItems response replaces mBuildingItems, keeps only items whose show_yuyue is
 * "1", and hands them, along with the customer name and id, to the adapter. isGroupBuy is set when
 * "from" is "add_group_buy"; it shows the title view and is passed to the adapter.
 */
package com.cytalia.estate.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.AllBuildingListAdapter;
import com.cytalia.estate.bean.BuildingItem;
import com.cytalia.estate.bean.BuildingItemSurface;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRevervationActivity extends BaseActivity implements OnHttpTaskExecuteListener {
	BuildingItemSurface mBuildingItems;
	private ListView list;
	private AllBuildingListAdapter listAdapter;
	HttpTaskHandler httpTaskHandler;
	UrlGenerator url;
	TextView title;
	EditText editSearch;
	RelativeLayout searchView;
	private String customerName, customerId;
	boolean isSearch = false;
	boolean isGroupBuy = false;
	String key = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_reservation);
		super.setUpActionBar("添加预约");

		Intent i = getIntent();
		customerName = i.getStringExtra("CustomerName");
		customerId = i.getStringExtra("CustomerId");
		key = i.getStringExtra("key");
		String groupFlag = i.getStringExtra("from");
		// Keeps equals away from a missing extra; isGroupBuy then stays false.
		if (!StringUtil.isNull(groupFlag)) {
			isGroupBuy = groupFlag.equals("add_group_buy");
		}
		// init must run first because it creates title and listAdapter, which the next lines use.
		init();
		if (isGroupBuy) {
			title.setVisibility(View.VISIBLE);
		}

		initActionBar();
		// The adapter gets an empty surface here; the ListView is attached only when the first
		// response arrives.
		listAdapter.setInfo(mBuildingItems);

		listAdapter.setIsGroupBuy(isGroupBuy);
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			url = new UrlGenerator("getAllItems");
			url.setParameter("session_id", "session_id");
			SessionManager sessionmanager = SessionManager.getInstance(this);
			url.setParameter("session_id", sessionmanager.getUserInfo().getSessionId());
			httpTaskHandler.execute(url);
		} else {
			Log.v("nonetwork", "error");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (httpTaskHandler != null) {
			httpTaskHandler.cancel(true);
		}
	}

	public void initActionBar() {
		searchView = (RelativeLayout) findViewById(R.id.action_bar_btn_search);
		editSearch = (EditText) findViewById(R.id.search_action_bar_edittext);
		editSearch.setOnEditorActionListener(actionListen);
	}

	TextView.OnEditorActionListener actionListen = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// The action is accepted when there is no key event, or on key-down with
			// IME_ACTION_SEARCH or Enter. For example, pressing Enter gives ACTION_DOWN with
			// KEYCODE_ENTER, which is handled; the matching ACTION_UP fails the first test and
			// returns false.
			if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					&& (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				switch (v.getId()) {
				case R.id.search_action_bar_edittext:
					String keyword = editSearch.getText().toString();
					// An empty box reloads the unfiltered list; isSearch is set to true on search
					// and is not reset on this path.
					if (!keyword.equals("")) {
						searchList(keyword);
						isSearch = true;
					} else {
						updateList();
					}
					break;
				}
				handled = true;
			}
			return handled;
		}
	};

	public void searchList(String keyword) {

		// Replacing the handler means onStop cancels only the latest of possibly several requests.
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			url = new UrlGenerator("getAllItems");
			url.setParameter("keyword", keyword);
			httpTaskHandler.execute(url);
		} else {
			Log.v("nonetwork", "error");
		}
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	public void updateList() {
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			url = new UrlGenerator("getAllItems");
			httpTaskHandler.execute(url);
		} else {
			Log.v("nonetwork", "error");
		}
	}

	public void init() {
		mBuildingItems = new BuildingItemSurface();
		list = (ListView) findViewById(R.id.allbuilding_list);
		title = (TextView) findViewById(R.id.title);
		listAdapter = new AllBuildingListAdapter(this, key);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Matches by suffix, so the initial load, a search and a reload all take this path.
		if (httpTaskResult.getMethod().endsWith("getAllItems")) {
			Log.v("getAllItems", httpTaskResult.getHttpResult());
			try {
				JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				// A fresh surface per response makes a search replace the list rather than add to
				// it.
				mBuildingItems = new BuildingItemSurface();
				// count is the server's value, not the number of items kept after the show_yuyue
				// filter.
				mBuildingItems.count = jsonObject.getInt("count");
				// items is read as text and parsed again; it must be a JSON array.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("items"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					BuildingItem item = new BuildingItem();
					item.buildingId = temp.getInt("building_id");
					item.buildingName = temp.getString("building_name");
					item.pictureUrl = temp.getString("picture_url");
					item.buildingArea = temp.getString("building_area");
					item.promotion = temp.getString("promotion");
					item.buildingProvince = temp.getString("building_province");
					item.buildingPrice = temp.getString("building_price");
					item.show_yuyue = temp.getString("show_yuyue");
					// Only "1" keeps an item; any other show_yuyue value drops it from the list.
					if (item.show_yuyue.equals("1")) {
						mBuildingItems.buildingItems.add(item);
					}
				}
				listAdapter.setInfo(mBuildingItems);
				listAdapter.setCustomerName(customerName, customerId);
				// The adapter is attached again on every response, so the list rebinds to the
				// newest data.
				list.setAdapter(listAdapter);

			} catch (JSONException e) {
				// A parse failure is only logged; setInfo is reached only after a full parse, so
				// the adapter keeps its previous data.
				e.printStackTrace();
			}
		}

	}
}
