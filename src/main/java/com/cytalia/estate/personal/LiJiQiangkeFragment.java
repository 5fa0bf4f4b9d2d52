/*
 * Shows a paged list of claimable customers fetched by TelCustomerListPage with status 1, on an
 * XListView with pull-to-refresh and load-more. The adapter can claim a customer through
 * AddTelCustomer. Both requests report to OnHttpTaskComplete, which tells them apart by the suffix
 * of the method name. onCreate builds the view and sends the first request, and onCreateView
 * returns that same view. page and isFirst decide whether a reply creates a new adapter or updates
 * the existing one: onRefresh clears the list and goes back to page 1, while onLoadMore moves to
 * the next page and appends.
 */
package com.cytalia.estate.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
public class LiJiQiangkeFragment extends BaseFragment implements
		OnHttpTaskExecuteListener, XListView.IXListViewListener, QiangKeInterface {
	Context mContext;
	QiangKeList list;
	QiangKeDanAdapter mAdapter;
	View view;
	XListView lv;
	/**
	 * The page number sent with each list request; it starts at 1.
	 */
	int page = 1;
	/**
	 * True when the next list reply is for page 1, so a new adapter is created. onLoadMore sets it
	 * false, so the current adapter is updated instead.
	 */
	boolean isFirst=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		list = new QiangKeList();
		view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_lijiqiangke_listview, null);
		lv = (XListView) view.findViewById(R.id.lv_listview);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.setPullLoadEnable(true);
		getQiangKeDan();
	}

	private void getQiangKeDan() {
		// 发出一个http请求
		UrlGenerator urlGenerator = new UrlGenerator("TelCustomerListPage");
		urlGenerator.setParameter("status", "1");
		urlGenerator.setParameter("page", page + "");
		// The URL is logged before session_id is added, so the logged string does not contain it.
		Log.v("TelCustomerListPageUrl", urlGenerator.toGetString());
		urlGenerator.setParameter("session_id", SessionManager.getInstance(
				mContext).getUserInfo().getSessionId());
		HttpTaskHandler handler = new HttpTaskHandler(this);
		handler.execute(urlGenerator);
	}

	private void sendQiangke(String id) {
		// 发出一个http请求
		UrlGenerator urlGenerator = new UrlGenerator("AddTelCustomer");
		urlGenerator.setParameter("id", id);
		Log.v("AddTelCustomer", urlGenerator.toGetString());
		urlGenerator.setParameter("session_id", SessionManager.getInstance(
				mContext).getUserInfo().getSessionId());
		HttpTaskHandler handler = new HttpTaskHandler(this);
		handler.execute(urlGenerator);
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
		return view;
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		if (httpTaskResult.getMethod().endsWith("TelCustomerListPage")) {
			Log.v("TelCustomerListPage", httpTaskResult.getHttpResult());
			try {
				JSONArray ja = new JSONObject(httpTaskResult.getHttpResult())
						.getJSONArray("items");
				if (ja.length() == 0) {
					Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
				} else {
					// New items are appended after the current ones: with 10 held and 3 received,
					// they land at positions 10, 11 and 12.
					int nums = list.size();
					for (int i = 0; i < ja.length(); i++) {
						QiangKeInfo qiangKeInfo = new QiangKeInfo(
								ja.optJSONObject(i));
						list.add(nums + i, qiangKeInfo);
					}
				}
				if (isFirst) {
					// An empty first page swaps in a message adapter and disables load-more.
					if (list.size() == 0) {
						ErrorAdapter errorAdapter = new ErrorAdapter(mContext,
								"没有抢客数据");
						lv.setAdapter(errorAdapter);
						lv.setPullLoadEnable(false);
					} else {
						// A first page under 10 items, for example 7, turns load-more off; 10 is
						// treated as a full page.
						if (list.size() < 10) {
							lv.setPullLoadEnable(false);
						}
						else{
							lv.setPullLoadEnable(true);
						}
						mAdapter = new QiangKeDanAdapter(mContext, list,
								"lijiqiangke",this);
						lv.setAdapter(mAdapter);
					}
				} else {
					// This path uses the mAdapter created by an earlier first-page reply.
					mAdapter.SetList(list);
					mAdapter.notifyDataSetChanged();
				}
				// Stops both spinners, also when the JSON fails to parse.
				onLoad();
			} catch (JSONException e1) {
				e1.printStackTrace();
				onLoad();
			}
		} else if (httpTaskResult.getMethod().endsWith("AddTelCustomer")) {
			try {
				JSONObject jo = new JSONObject(httpTaskResult.getHttpResult());
				String msg = jo.optString("msg");
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				// On success the list reloads from page 1, and an "AddCUstomer" broadcast tells
				// other receivers that a customer was added.
				if (jo.optString("status").equals("success")) {
					onRefresh();
					Intent intent = new Intent();
					intent.setAction("AddCUstomer");
					mContext.sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		// Stamps the refresh header with the current local time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		lv.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onRefresh() {
		list.clear();
		page = 1;
		isFirst = true;
		getQiangKeDan();
	}

	@Override
	public void onLoadMore() {
		page++;
		isFirst = false;
		getQiangKeDan();
	}

	/**
	 * Called by QiangKeDanAdapter, which received this fragment as its QiangKeInterface.
	 */
	@Override
	public void Qiangke(String id) {
		sendQiangke(id);
	}
}
