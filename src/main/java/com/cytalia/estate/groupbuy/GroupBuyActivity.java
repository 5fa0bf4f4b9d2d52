/*
 * Shows the list of group-buy promotions, filtered by region, type and price, or searched by
 * keyword, and opens a detail screen when an item is tapped. Each filter change or search builds a
 * fresh HttpTaskHandler and sends a "getAllGroupBuy" request, and every reply comes back through
 * OnHttpTaskComplete, which branches on the method name of the reply. The three option lists for
 * the filters are fetched the first time each filter panel is opened and then kept. The current
 * filter indexes, the open-panel state and the search flags are fields shared by the listeners, so
 * they must be set before the request is sent; the reply handler reads them to decide whether to
 * cache the list.
 */
package com.cytalia.estate.groupbuy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.MainActivity;
import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.SpinnerListViewAdapter;
import com.cytalia.estate.bean.GroupBuyItem;
import com.cytalia.estate.bean.GroupBuyItemSurface;
import com.cytalia.estate.common.AlertDialogManager;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyActivity extends Activity implements OnHttpTaskExecuteListener {
	/**
	 * Values of screeningStatue, naming which filter panel is open; SCREENING_NO means none is
	 * open.
	 */
	public static final int SCREENING_NO = 0;
	public static final int SCREENING_REGION = 1;
	public static final int SCREENING_CALSS = 2;
	public static final int SCREENING_PRICE = 3;

	private TextView txtRegion;
	private TextView txtClass;
	private TextView txtPrice;
	TextView title;
	private ImageView imgRegion;
	private ImageView imgClass;
	private ImageView imgPrice;
	private ImageView arrowRegion;
	private ImageView arrowClass;
	private ImageView arrowPrice;

	private RelativeLayout btnRegion;
	private RelativeLayout btnClass;
	private RelativeLayout btnPrice;
	private RelativeLayout screeningLayout;
	private TextView screeningTitle;
	private ListView list;
	private GroupBuyListAdapter listAdapter;
	private ListView screeningListView;
	private SpinnerListViewAdapter listViewAdapter;
	GroupBuyItemSurface mGroupBuyItem;

	/**
	 * Option lists for the filter panels; each stays null until its reply arrives, and that null
	 * is what makes a panel request its list from the server.
	 */
	private List<String> mAllRegion;
	private List<String> mAllClass;
	private List<String> mPrice;

	/**
	 * Indexes into the option lists above; 0 is the prepended first entry and means the filter is
	 * not applied, so updateList sends no parameter for it.
	 */
	private int currentRegion = 0;
	private int currentClass = 0;
	private int currentPrice = 0;

	private int screeningStatue = SCREENING_NO;

	/**
	 * isSearchViewShow tracks whether the search bar is visible; isSearch is true while the list
	 * holds keyword results, which both blocks caching and tells the cancel paths to reload the
	 * filtered list.
	 */
	boolean isSearchViewShow = false;
	boolean isSearch = false;

	/**
	 * Replaced by a new instance before each request, so onStop cancels only the most recent one.
	 */
	HttpTaskHandler httpTaskHandler;
	UrlGenerator url;
	MyDatabase mMyDatabase;

	RelativeLayout fakeActionBar;
	ImageButton btnSearch;
	RelativeLayout searchView;
	EditText editSearch;
	ImageButton btnSearchCancel;
	ProgressBar mProgressBar;
	InputMethodManager imm;

	/**
	 * Builds the views, then fills the list from the database cache so something is shown before
	 * the network reply. init must run before the cache lines because it creates mGroupBuyItem and
	 * listAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_buy);
		initActionBar();
		init();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mMyDatabase = new MyDatabase(this);
		mGroupBuyItem.groupBuyItems = mMyDatabase.findAllGroupBuyItems();
		listAdapter.setInfo(mGroupBuyItem);
		list.setAdapter(listAdapter);

		// The handler is created here whether or not there is a network, because the click
		// listeners call isNetworkConnected on it later.
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			url = new UrlGenerator("getAllGroupBuy");
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			Log.v("nonetwork", "error");
		}
	}

	/**
	 * Cancels the latest request so its reply does not arrive while the screen is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (httpTaskHandler != null) {
			httpTaskHandler.cancel(true);
		}
	}

	/**
	 * Every return to the foreground clears the search text, resets all three filters and their
	 * labels, closes any panel and reloads the unfiltered list, so a previous search or filter
	 * never survives leaving the screen.
	 */
	@Override
	protected void onResume() {
		searchView.setVisibility(View.GONE);
		isSearchViewShow = false;
		editSearch.setText("");
		currentRegion = 0;
		currentClass = 0;
		currentPrice = 0;
		txtRegion.setText("按区域");
		txtClass.setText("按类型");
		txtPrice.setText("按价格区间");
		screeningLayout.setVisibility(View.GONE);
		screeningStatue = SCREENING_NO;
		setScreeningPage(screeningStatue);
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			url = new UrlGenerator("getAllGroupBuy");
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			Log.v("nonetwork", "error");
			mProgressBar.setVisibility(View.GONE);
			// Unlike onCreate, a missing network here also shows the no-network dialog and hides
			// the spinner.
			new AlertDialogManager().showNoNetDialog(this, false);
		}
		super.onResume();
	}

	/**
	 * Sizes the custom title bar and wires the search controls. The height comes from
	 * MainActivity.actionBarHeight when that is non-zero, otherwise from a 47 dp fallback.
	 */
	public void initActionBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		fakeActionBar = (RelativeLayout) findViewById(R.id.fake_action_bar);
		ViewGroup.LayoutParams params = fakeActionBar.getLayoutParams();
		if (MainActivity.actionBarHeight != 0) {
			params.height = MainActivity.actionBarHeight;
		} else {
			params.height = (int) Utils.convertDpToPixel(47, this);
		}
		fakeActionBar.setLayoutParams(params);
		btnSearch = (ImageButton) findViewById(R.id.search_action_bar_btn_search);
		// One button with three roles: the first tap opens the search bar; a tap with text runs
		// the search; a tap with empty text closes the bar. Any open filter panel is closed first
		// in every case.
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				screeningLayout.setVisibility(View.GONE);
				screeningStatue = SCREENING_NO;
				setScreeningPage(screeningStatue);
				if (isSearchViewShow) {
					String keyword = editSearch.getText().toString();
					if (!keyword.equals("")) {
						if (httpTaskHandler.isNetworkConnected(GroupBuyActivity.this)) {
							searchList(keyword);
							// Set after the request is sent but before its reply, so the reply
							// handler sees it and skips caching the search results.
							isSearch = true;
						} else {
							Log.v("nonetwork", "error");
							new AlertDialogManager().showNoNetDialog(GroupBuyActivity.this, false);
						}
					} else {
						searchView.setVisibility(View.GONE);
						isSearchViewShow = false;
						editSearch.setText("");
						// Only reloads when the list currently holds search results; closing the
						// bar after an empty search leaves the list as it is.
						if (isSearch) {
							updateList();
							isSearch = false;
						}
					}
				} else {
					isSearchViewShow = true;
					searchView.setVisibility(View.VISIBLE);
				}
			}
		});

		searchView = (RelativeLayout) findViewById(R.id.action_bar_btn_search);
		editSearch = (EditText) findViewById(R.id.search_action_bar_edittext);
		editSearch.setOnEditorActionListener(actionListen);

		btnSearchCancel = (ImageButton) findViewById(R.id.search_action_bar_btn_cancel);
		// Cancel always closes the bar and the keyboard, and puts back the filtered list if a
		// search had replaced it.
		btnSearchCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSearch) {
					updateList();
					isSearch = false;
				}
				imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
				editSearch.setText("");
				searchView.setVisibility(View.GONE);
				isSearchViewShow = false;

			}
		});
	}

	/**
	 * Runs the search from the keyboard. When event is null, as for an IME action, both conditions
	 * pass; with a key event only ACTION_DOWN is handled, and then for the search action or the
	 * Enter key.
	 */
	TextView.OnEditorActionListener actionListen = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					switch (v.getId()) {
					case R.id.search_action_bar_edittext: {
						if (isSearchViewShow) {
							String keyword = editSearch.getText().toString();
							// An empty keyword does nothing here, unlike the search button, which
							// closes the bar.
							if (!keyword.equals("")) {
								if (httpTaskHandler.isNetworkConnected(GroupBuyActivity.this)) {
									searchList(keyword);
									isSearch = true;
								} else {
									Log.v("nonetwork", "error");
									new AlertDialogManager().showNoNetDialog(GroupBuyActivity.this, false);
								}
							}
						}
					}
						break;
					}
					// Consumes the action for any view once the outer conditions match, even if no
					// search was started.
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * Sends the keyword alone: the current region, type and price filters are not added to the
	 * request.
	 */
	public void searchList(String keyword) {
		imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			url = new UrlGenerator("getAllGroupBuy");
			url.setParameter("keyword", keyword);
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			Log.v("nonetwork", "error");
		}
	}

	/**
	 * Reloads using the current filters only, never the keyword. Example: with mAllRegion holding
	 * the first entry, "X" and "Y" and currentRegion 2, the request carries region=Y; an index of
	 * 0 adds no parameter.
	 */
	public void updateList() {
		imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			url = new UrlGenerator("getAllGroupBuy");
			if (currentRegion != 0) {
				url.setParameter("region", mAllRegion.get(currentRegion));
			}
			if (currentClass != 0) {
				url.setParameter("class", mAllClass.get(currentClass));
			}
			if (currentPrice != 0) {
				url.setParameter("price", mPrice.get(currentPrice));
			}
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			Log.v("nonetwork", "error");
		}
	}

	/**
	 * Looks up the filter bar views and routes the title and the three filter buttons to
	 * screeningClickListener, which tells them apart by view id.
	 */
	public void init() {
		imgRegion = (ImageView) findViewById(R.id.screening_img_region);
		imgClass = (ImageView) findViewById(R.id.screening_img_class);
		imgPrice = (ImageView) findViewById(R.id.screening_img_price);
		arrowRegion = (ImageView) findViewById(R.id.images_arrow_region);
		arrowClass = (ImageView) findViewById(R.id.images_arrow_class);
		arrowPrice = (ImageView) findViewById(R.id.images_arrow_price);
		btnRegion = (RelativeLayout) findViewById(R.id.screening_btn_region);
		btnClass = (RelativeLayout) findViewById(R.id.screening_btn_class);
		btnPrice = (RelativeLayout) findViewById(R.id.screening_btn_price);
		txtRegion = (TextView) findViewById(R.id.screening_textview_region);
		txtClass = (TextView) findViewById(R.id.screening_textview_class);
		txtPrice = (TextView) findViewById(R.id.screening_textview_price);

		title = (TextView) findViewById(R.id.title_txt);

		title.setOnClickListener(screeningClickListener);
		btnRegion.setOnClickListener(screeningClickListener);
		btnClass.setOnClickListener(screeningClickListener);
		btnPrice.setOnClickListener(screeningClickListener);

		// Starts empty; onCreate fills it from the cache, and each list reply replaces it with a
		// new object.
		mGroupBuyItem = new GroupBuyItemSurface();
		list = (ListView) findViewById(R.id.group_buy_list);
		listAdapter = new GroupBuyListAdapter(this);
		list.setOnItemClickListener(listener);

		screeningLayout = (RelativeLayout) findViewById(R.id.screening_gridview_layout);
		screeningTitle = (TextView) findViewById(R.id.building_screening_title);
		screeningListView = (ListView) findViewById(R.id.group_screening_list);
		listViewAdapter = new SpinnerListViewAdapter(this);
		screeningListView.setAdapter(listViewAdapter);
		// Tapping the dimmed area of the panel closes it without changing any filter.
		screeningLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				screeningLayout.setVisibility(View.GONE);
				screeningStatue = SCREENING_NO;
				setScreeningPage(screeningStatue);
			}
		});
	}

	/**
	 * Loads the options of the open panel into the shared adapter, marking the current choice, and
	 * sets a new item listener for that filter. It reads the option list directly, so it must only
	 * run once that list is non-null.
	 */
	public void setScreeningInfo(int page) {
		switch (page) {
		case SCREENING_REGION:
			listViewAdapter.setInfo(currentRegion, mAllRegion);
			listViewAdapter.notifyDataSetChanged();
			screeningListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int currentItem, long arg3) {
					// The tapped position is stored as the filter index, so positions must line up
					// with the option list, where 0 is the prepended entry.
					currentRegion = currentItem;
					screeningLayout.setVisibility(View.GONE);
					screeningStatue = SCREENING_NO;
					setScreeningPage(screeningStatue);
					if (currentItem != 0) {
						txtRegion.setText(mAllRegion.get(currentItem));
					} else {
						txtRegion.setText("按区域");
					}
					updateList();
				}
			});
			break;
		case SCREENING_CALSS:
			listViewAdapter.setInfo(currentClass, mAllClass);
			listViewAdapter.notifyDataSetChanged();
			screeningListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int currentItem, long arg3) {
					currentClass = currentItem;
					screeningLayout.setVisibility(View.GONE);
					screeningStatue = SCREENING_NO;
					setScreeningPage(screeningStatue);
					if (currentItem != 0) {
						txtClass.setText(mAllClass.get(currentItem));
					} else {
						txtClass.setText("按类型");
					}
					updateList();
				}
			});
			break;
		case SCREENING_PRICE:
			listViewAdapter.setInfo(currentPrice, mPrice);
			listViewAdapter.notifyDataSetChanged();
			screeningListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int currentItem, long arg3) {
					currentPrice = currentItem;
					screeningLayout.setVisibility(View.GONE);
					screeningStatue = SCREENING_NO;
					setScreeningPage(screeningStatue);
					if (currentItem != 0) {
						txtPrice.setText(mPrice.get(currentItem));
					} else {
						txtPrice.setText("按价格区间");
					}
					updateList();
				}
			});
			break;
		}
	}

	/**
	 * Handles the title and the three filter buttons, and does nothing but show the no-network
	 * dialog when there is no connection. Tapping the title clears all filters and reloads;
	 * tapping a filter button opens its panel, or closes it if it is already open.
	 */
	View.OnClickListener screeningClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (httpTaskHandler.isNetworkConnected(GroupBuyActivity.this)) {
				switch (v.getId()) {
				case R.id.title_txt:
					currentClass = 0;
					currentRegion = 0;
					txtRegion.setText("按区域");
					currentPrice = 0;
					txtClass.setText("按类型");
					txtPrice.setText("按价格区间");
					screeningLayout.setVisibility(View.GONE);
					screeningStatue = SCREENING_NO;
					setScreeningPage(screeningStatue);
					updateList();
					break;

				case R.id.screening_btn_region:
					if (screeningStatue == SCREENING_REGION) {
						screeningLayout.setVisibility(View.GONE);
						screeningStatue = SCREENING_NO;
						setScreeningPage(screeningStatue);
					} else {
						screeningStatue = SCREENING_REGION;
						screeningTitle.setText("请选择区域");
						setScreeningPage(screeningStatue);
						screeningLayout.setVisibility(View.VISIBLE);
						// First opening of this panel: the options are requested and the panel
						// stays empty until OnHttpTaskComplete fills it through setScreeningInfo.
						if (mAllRegion == null) {
							httpTaskHandler = new HttpTaskHandler(GroupBuyActivity.this);
							url = new UrlGenerator("getAllRegion");
							httpTaskHandler.execute(url);
						} else {
							setScreeningInfo(screeningStatue);
						}
					}
					break;
				case R.id.screening_btn_class:
					if (screeningStatue == SCREENING_CALSS) {
						screeningLayout.setVisibility(View.GONE);
						screeningStatue = SCREENING_NO;
						setScreeningPage(screeningStatue);
					} else {
						screeningStatue = SCREENING_CALSS;
						screeningTitle.setText("请选择类型");
						setScreeningPage(screeningStatue);
						screeningLayout.setVisibility(View.VISIBLE);
						if (mAllClass == null) {
							httpTaskHandler = new HttpTaskHandler(GroupBuyActivity.this);
							url = new UrlGenerator("getAllClass");
							httpTaskHandler.execute(url);
						} else {
							setScreeningInfo(screeningStatue);
						}
					}
					break;
				case R.id.screening_btn_price:
					if (screeningStatue == SCREENING_PRICE) {
						screeningStatue = SCREENING_NO;
						setScreeningPage(screeningStatue);
						screeningLayout.setVisibility(View.GONE);
					} else {
						screeningStatue = SCREENING_PRICE;
						screeningTitle.setText("请选择价格区间");
						setScreeningPage(screeningStatue);
						screeningLayout.setVisibility(View.VISIBLE);
						if (mPrice == null) {
							httpTaskHandler = new HttpTaskHandler(GroupBuyActivity.this);
							url = new UrlGenerator("getPrice");
							httpTaskHandler.execute(url);
						} else {
							setScreeningInfo(screeningStatue);
						}
					}
					break;
				}
			} else {
				Log.v("nonetwork", "error");
				new AlertDialogManager().showNoNetDialog(GroupBuyActivity.this, false);
			}
		}
	};
	/**
	 * Reads the tapped item from mGroupBuyItem by position, so that object must match what the
	 * adapter shows; the reply handler swaps both together.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int poistion, long arg3) {
			Intent i = new Intent(GroupBuyActivity.this, GroupBuyInfoActivity.class);
			i.putExtra("PromId", mGroupBuyItem.groupBuyItems.get(poistion).promId);
			i.putExtra("GroupTitle", mGroupBuyItem.groupBuyItems.get(poistion).groupTitle);
			i.putExtra("From", "GroupBuy");
			startActivity(i);
		}
	};

	/**
	 * Updates the toggle icon and arrow of each filter button to show which panel is open, and for
	 * an open panel resets the shared option adapter before setScreeningInfo fills it.
	 */
	public void setScreeningPage(int page) {
		switch (page) {
		case SCREENING_NO:
			imgRegion.setImageResource(R.drawable.btn_pull_down);
			imgClass.setImageResource(R.drawable.btn_pull_down);
			imgPrice.setImageResource(R.drawable.btn_pull_down);
			arrowRegion.setVisibility(View.INVISIBLE);
			arrowClass.setVisibility(View.INVISIBLE);
			arrowPrice.setVisibility(View.INVISIBLE);
			break;

		case SCREENING_REGION:
			listViewAdapter.setInfo(currentRegion, null);
			listViewAdapter.notifyDataSetChanged();
			imgRegion.setImageResource(R.drawable.btn_put_away);
			imgClass.setImageResource(R.drawable.btn_pull_down);
			imgPrice.setImageResource(R.drawable.btn_pull_down);
			arrowRegion.setVisibility(View.VISIBLE);
			arrowClass.setVisibility(View.INVISIBLE);
			arrowPrice.setVisibility(View.INVISIBLE);
			break;
		case SCREENING_CALSS:
			listViewAdapter.setInfo(currentRegion, null);
			listViewAdapter.notifyDataSetChanged();
			imgRegion.setImageResource(R.drawable.btn_pull_down);
			imgClass.setImageResource(R.drawable.btn_put_away);
			imgPrice.setImageResource(R.drawable.btn_pull_down);
			arrowRegion.setVisibility(View.INVISIBLE);
			arrowClass.setVisibility(View.VISIBLE);
			arrowPrice.setVisibility(View.INVISIBLE);
			break;
		case SCREENING_PRICE:
			listViewAdapter.setInfo(currentRegion, null);
			listViewAdapter.notifyDataSetChanged();
			imgRegion.setImageResource(R.drawable.btn_pull_down);
			imgClass.setImageResource(R.drawable.btn_pull_down);
			imgPrice.setImageResource(R.drawable.btn_put_away);
			arrowRegion.setVisibility(View.INVISIBLE);
			arrowClass.setVisibility(View.INVISIBLE);
			arrowPrice.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Single callback for every request. An "error" or "nonetwork" result only hides the spinner;
	 * other results branch on the suffix of the method name, so each branch must match the name
	 * given to UrlGenerator.
	 */
	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		if (httpTaskResult.toString().equals("error")) {
			mProgressBar.setVisibility(View.GONE);
		} else if (httpTaskResult.toString().equals("nonetwork")) {
			Log.v("nonetwork", httpTaskResult.getHttpResult());
			mProgressBar.setVisibility(View.GONE);
		} else if (httpTaskResult.getMethod().endsWith("getAllRegion")) {
			Log.v("getAllRegion", httpTaskResult.getHttpResult());
			try {
				// Prepends the no-filter entry before splitting, so the server's first option
				// lands at index 1. Example: "A,B" gives a list of three. An empty string gives a
				// list holding only the prepended entry, since split drops trailing empty strings.
				JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				String regions = jsonObject.getString("regions");
				// the first entry stands for "no filter"
				mAllRegion = Arrays.asList(("不限," + regions).split(","));
				// Fills whichever panel is open when the reply arrives, read from screeningStatue
				// at that moment.
				setScreeningInfo(screeningStatue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setScreeningInfo(screeningStatue);
		} else if (httpTaskResult.getMethod().endsWith("getAllClass")) {
			Log.v("getAllClass", httpTaskResult.getHttpResult());
			try {
				JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				String allclass = jsonObject.getString("class");
				mAllClass = Arrays.asList(("不限," + allclass).split(","));
				setScreeningInfo(screeningStatue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (httpTaskResult.getMethod().endsWith("getPrice")) {
			Log.v("getPrice", httpTaskResult.getHttpResult());
			try {
				JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				String price = jsonObject.getString("price");
				mPrice = Arrays.asList(("不限," + price).split(","));
				setScreeningInfo(screeningStatue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (httpTaskResult.getMethod().endsWith("getAllGroupBuy")) {
			Log.v("getAllGroupBuy", httpTaskResult.getHttpResult());
			try {
				JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				// A new surface is built for every response, so results replace the list instead
				// of adding to it. The item click listener indexes mGroupBuyItem, so it takes the
				// new surface only once the whole response is read, with the adapter below.
				GroupBuyItemSurface surface = new GroupBuyItemSurface();
				// Every item must carry all seven fields; a missing key throws JSONException,
				// which drops the whole reply and leaves the old list shown.
				surface.count = jsonObject.getInt("count");
				JSONArray jsonArray = new JSONArray(jsonObject.getString("items"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					GroupBuyItem item = new GroupBuyItem();
					item.promId = temp.getInt("prom_id");
					item.buildingId = temp.getInt("building_id");
					item.groupImagePath = temp.getString("group_image_path");
					item.groupTitle = temp.getString("group_title");
					item.groupEnrollTotal = temp.getString("group_enroll_total");
					item.promEndTime = temp.getString("prom_end_time");
					item.promDetail = temp.getString("prom_detail");
					surface.groupBuyItems.add(item);
				}
				mGroupBuyItem = surface;
				// An empty result still replaces the list, so the user sees an empty list along
				// with the notice.
				if (mGroupBuyItem.groupBuyItems.size() == 0) {
					Toast.makeText(GroupBuyActivity.this, "无团购内容！", Toast.LENGTH_SHORT).show();
				}
				listAdapter.setInfo(mGroupBuyItem);
				list.setAdapter(listAdapter);
				mProgressBar.setVisibility(View.GONE);
				// only the unfiltered list is cached, never search results
				if (!isSearch && currentRegion == 0 && currentClass == 0 && currentPrice == 0) {
					// The cache is cleared and rewritten as a whole, so it always mirrors the last
					// unfiltered reply that was read without error.
					MyDatabase.clearAllGroupBuyItems();
					mMyDatabase.saveAllGroupBuyItems(mGroupBuyItem.groupBuyItems);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
			}
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Back closes an open filter panel and consumes the event; in every other case the method
	 * returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (screeningStatue != SCREENING_NO) {
				screeningLayout.setVisibility(View.GONE);
				screeningStatue = SCREENING_NO;
				setScreeningPage(screeningStatue);
				return true;
			}
		}
		return false;
	}
}
