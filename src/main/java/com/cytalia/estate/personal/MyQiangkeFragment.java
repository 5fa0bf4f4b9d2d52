/*
 * Pages through the user's own entries from the "TelCustomerListPage" request and shows them in a
 * pull-to-refresh XListView. page and isFirst drive the flow: onRefresh clears the list and
 * restarts at page 1, while onLoadMore asks for the next page. Each response is appended to the
 * shared list. An "AddCUstomer" broadcast, received while the fragment exists, triggers a refresh.
 */
package com.cytalia.estate.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.QiangKeInfo;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyQiangkeFragment extends BaseFragment implements
		OnHttpTaskExecuteListener, XListView.IXListViewListener, QiangKeInterface {
	Context mContext;
	QiangKeList list;
	XListView lv;
	View view;
	String name;
	QiangKeDanAdapter mAdapter;
	/**
	 * 1-based page sent with each request.
	 */
	int page = 1;
	/**
	 * Turns false at the first load-more and is never set back, so later responses only refresh
	 * the existing adapter.
	 */
	boolean isFirst = true;
	Receiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		list = new QiangKeList();
		// The view is built once here and handed back by every onCreateView call.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_lijiqiangke_listview, null);
		lv = (XListView) view.findViewById(R.id.lv_listview);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.setPullLoadEnable(true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AddCUstomer");
		receiver = new Receiver();
		mContext.registerReceiver(receiver, intentFilter);
		// The first page is requested before any view is returned.
		getQiangKeDan();
	}

	private void getQiangKeDan() {
		UrlGenerator urlGenerator = new UrlGenerator("TelCustomerListPage");
		urlGenerator.setParameter("status", "2");
		// The page number goes into the request as a string, e.g. "1" then "2" after one
		// load-more.
		urlGenerator.setParameter("page", "" + page);
		urlGenerator.setParameter("session_id", SessionManager.getInstance(
				mContext).getUserInfo().getSessionId());
		HttpTaskHandler handler = new HttpTaskHandler(this);
		Log.v("TelCustomerListPageUrl", urlGenerator.toGetString());
		handler.execute(urlGenerator);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver lives from onCreate to here, so a destroyed tab no longer reloads.
		mContext.unregisterReceiver(receiver);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		lv.setOnItemClickListener(new MyOnItemClickListener());
		return view;

	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Responses for other methods are ignored.
		if (httpTaskResult.getMethod().endsWith("TelCustomerListPage")) {
			Log.v("TelCustomerListPage", httpTaskResult.getHttpResult());
			try {

				JSONArray jsonArray = new JSONObject(
						httpTaskResult.getHttpResult()).getJSONArray("items");

				// An empty page only shows a "no more data" toast and leaves the list unchanged.
				if (jsonArray.length() == 0) {
					Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Inserting at nums + i places each item after those already held, so new
					// pages are appended in server order.
					int nums = list.size();
					for (int i = 0; i < jsonArray.length(); i++) {
						QiangKeInfo qiangKeInfo = new QiangKeInfo(jsonArray
								.optJSONObject(i));
						list.add(nums + i, qiangKeInfo);
					}
				}
				if (isFirst) {

					// With nothing on the first load, an error row replaces the list and paging
					// and clicks are turned off.
					if (list.size() == 0) {
						ErrorAdapter errorAdapter = new ErrorAdapter(mContext,
								"没有我的抢客数据");
						lv.setAdapter(errorAdapter);
						lv.setPullLoadEnable(false);
						lv.setClickable(false);
					} else {
						// A first page of fewer than 10 rows is taken as the last one: 7 rows
						// disable load-more, 10 keep it on.
						if (list.size() < 10) {
							lv.setPullLoadEnable(false);
						} else {
							lv.setPullLoadEnable(true);
						}
						mAdapter = new QiangKeDanAdapter(mContext, list,
								"myqiangke", this);
						lv.setAdapter(mAdapter);
					}
				} else {
					mAdapter.SetList(list);
					mAdapter.notifyDataSetChanged();
				}
				// Runs on success and on parse failure alike, so the refresh and load-more
				// spinners always stop.
				onLoad();

			} catch (JSONException e) {
				e.printStackTrace();
				onLoad();
			}
		}

	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stamps the header with the current local time.
		lv.setRefreshTime(df.format(new Date()));

	}

	@Override
	public void onRefresh() {
		// Cleared before the request, so the view shows no rows until the response returns.
		list.clear();
		page = 1;
		getQiangKeDan();

	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		isFirst = false;
		getQiangKeDan();
	}

	@Override
	public void Qiangke(String id) {

	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("AddCUstomer")) {
				onRefresh();
			}
		}
	}
}
