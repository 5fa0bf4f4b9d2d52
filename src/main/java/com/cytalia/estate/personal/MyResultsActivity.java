/*
 * Shows the user's sales results from one "getMyMoney" request: a customer count and total sales
 * in the header, then one row per sale in a list. The request is sent from onCreate and handled in
 * OnHttpTaskComplete, which fills the header and builds the row list and its adapter in a single
 * pass.
 */
package com.cytalia.estate.personal;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.SalesDetail;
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

public class MyResultsActivity extends BaseActivity implements
		OnHttpTaskExecuteListener {
	UrlGenerator urlGenerator;
	HttpTaskHandler httpHandler;
	ListView salesListView;
	TextView customerCount, saleAmount;
	SessionManager session;
	MyResultsListAdapter mrAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_results);
		super.setUpActionBar("我的业绩");
		customerCount = (TextView) findViewById(R.id.customer_count);
		saleAmount = (TextView) findViewById(R.id.sales_amount);
		salesListView = (ListView) findViewById(R.id.sales_list);
		// The request is made only here; onDestroy, not onStop, cancels it, so a screen left
		// while loading is filled on return.
		httpHandler = new HttpTaskHandler(this);
		urlGenerator = new UrlGenerator("getMyMoney");
		session = SessionManager.getInstance(this);
		urlGenerator.setParameter("session_id", session.getUserInfo()
				.getSessionId());
		httpHandler.execute(urlGenerator);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpHandler != null)
			httpHandler.cancel(true);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		try {
			JSONObject obj = new JSONObject(httpTaskResult.getHttpResult());
			// E.g. a customer_count of 12 shows "我的客户数：12"; total_sales is shown as sent, followed
			// by 万.
			customerCount.setText("我的客户数：" + obj.getInt("customer_count"));
			saleAmount.setText("我的销售总额：" + obj.getString("total_sales") + "万");
			// The header is set before the items are read, so a later parse error leaves header
			// text but no list.
			List<SalesDetail> salesList = new ArrayList<SalesDetail>();
			JSONArray jArray = obj.getJSONArray("items");
			for (int i = 0; i < jArray.length(); i++) {
				// obj is reused for each item once the top-level fields are read.
				obj = jArray.getJSONObject(i);
				SalesDetail detail = new SalesDetail();
				detail.setBuildingName(obj.getString("building_name"));
				detail.setSalesAmount(obj.getString("sales_amount"));
				detail.setSalesCount(obj.getInt("sales_count"));
				detail.setSalesDate(obj.getString("sales_date"));
				// Every one of the four keys must be present, or the whole list is dropped and the
				// failure toast is shown.
				salesList.add(detail);
			}
			mrAdapter = new MyResultsListAdapter(this,
					R.layout.sales_amount_list_item, salesList);
			salesListView.setAdapter(mrAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "获取业绩失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
