/*
 * Lists group-buy offers fetched from the server's getAllGroupBuy method and lets the user narrow
 * them with a keyword from the search field. onCreate sends an unfiltered request, and each search
 * cancels the current request and sends a new one. Every reply is parsed in OnHttpTaskComplete and
 * given to one shared adapter, which also carries the customer_id extra. The latest request is
 * cancelled when the screen is destroyed.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.GroupBuyItem;
import com.cytalia.estate.bean.GroupBuyItemSurface;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.groupbuy.GroupBuyListAdapter;
import com.cytalia.estate.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewGroupBuyActivity extends BaseActivity implements OnHttpTaskExecuteListener{
	
	// 搜索条
	RelativeLayout fakeActionBar;
	RelativeLayout searchView;
	ImageButton btnSearchCancel;
	EditText editSearch;
	ImageButton btnSearch;
	
	private ListView list;
	GroupBuyItemSurface mGroupBuyItem;
	
	InputMethodManager imm;
	HttpTaskHandler httpTaskHandler;
	UrlGenerator url;
	private GroupBuyListAdapter listAdapter;
	
	String customerID;

	boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_group_buy);
		super.setUpActionBar("添加报团");
		// Read before init, so the adapter created there gets the customer ID.
		customerID = getIntent().getStringExtra("customer_id");
		
		init ();
		
		// Set before any search can run, since searchList hides the keyboard through it.
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Request data
		httpTaskHandler = new HttpTaskHandler(this);
		url = new UrlGenerator("getAllGroupBuy");
		httpTaskHandler.execute(url);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled when the screen goes, not when it stops, so one left while loading is filled
		// on return.
		if (httpTaskHandler != null) {
			httpTaskHandler.cancel(true);
		}
	}
	
	TextView.OnEditorActionListener actionListen = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Runs for the search key, for Enter, or when no key event is given. Requiring
			// ACTION_DOWN means a hardware Enter, which sends a down and then an up event,
			// searches once.
			if (((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN))
					&& (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

				switch (v.getId()) {
				case R.id.search_action_bar_edittext:
					String keyword = editSearch.getText().toString();
					// Both branches search. For an empty keyword, searchList leaves out the
					// keyword parameter and fetches the full list.
					if (!keyword.equals("")) {
						searchList(keyword);
						isSearch = true;
					} else {
						searchList("");
						isSearch = true;
					}
					break;
				}
				// Qualifying actions are consumed even for another view id. Other actions return
				// false, so the field handles them itself.
				return true;
			}
			return false;
		}
	};
	
	
	public void searchList(String keyword) {
		imm.hideSoftInputFromWindow(
				editSearch.getWindowToken(), 0);
		// An earlier request is cancelled, so its late reply cannot replace these results, and the
		// field is replaced so onDestroy cancels the latest request.
		httpTaskHandler.cancel(true);
		httpTaskHandler = new HttpTaskHandler(this);
		url = new UrlGenerator("getAllGroupBuy");
		// StringUtil.isNull decides whether to filter: 'abc' adds keyword=abc, while an empty
		// string sends the plain request.
		if (!StringUtil.isNull(keyword)) {
			url.setParameter("keyword", keyword);
		}
		httpTaskHandler.execute(url);
	}

	public void init () {
		// Data
		mGroupBuyItem = new GroupBuyItemSurface();
		
		list = (ListView)findViewById(R.id.group_buy_list);
		
		// Search bar declaration
		editSearch = (EditText) findViewById(R.id.search_action_bar_edittext);
		editSearch.setOnEditorActionListener(actionListen);
		
		listAdapter = new GroupBuyListAdapter (this);
		listAdapter.setCustomerID(customerID);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		if (httpTaskResult.getMethod().endsWith("getAllGroupBuy")) {
			Log.v("getAllGroupBuy", httpTaskResult.getHttpResult());
			
			try {
				
				JSONObject jsonObject = new JSONObject (httpTaskResult.getHttpResult());
				
				// A fresh container for each reply, so results from a previous search are not
				// kept.
				mGroupBuyItem = new GroupBuyItemSurface();
				mGroupBuyItem.count = jsonObject.getInt("count");
				// items is read as a string and parsed again, which works whether the server sends
				// an array or the text of one.
				JSONArray jsonArray = new JSONArray (jsonObject.getString("items"));
				for (int i = 0; i < jsonArray.length(); ++i) {
					
					JSONObject temp = jsonArray.getJSONObject(i);
					
					GroupBuyItem item = new GroupBuyItem ();
					
					// Every field is required. One missing key throws, the whole reply is dropped
					// with the failure toast, and the list keeps its earlier contents.
					item.promId = temp.getInt("prom_id");
					item.buildingId = temp.getInt("building_id");
					item.groupImagePath = temp.getString("group_image_path");
					item.groupTitle = temp.getString("group_title");
					item.groupEnrollTotal = temp.getString("group_enroll_total");
					item.promEndTime = temp.getString("prom_end_time");
					item.promDetail = temp.getString("prom_detail");
					
					mGroupBuyItem.groupBuyItems.add(item);
				}

				// An empty result still replaces the adapter's data, so the list is cleared while
				// the toast shows.
				if (mGroupBuyItem.groupBuyItems.size() == 0) {
					// handle empty
					Toast.makeText(this, "无团购内容！", Toast.LENGTH_SHORT).show();
				}
				
				listAdapter.setInfo(mGroupBuyItem);
				list.setAdapter(listAdapter);
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "获取团购失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
