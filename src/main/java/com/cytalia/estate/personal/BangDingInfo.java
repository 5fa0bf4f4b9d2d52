/*
 * Shows the buildings a customer is bound to, fetched once when the activity is created. onCreate
 * takes customer_id from the Intent and sends a GET for CustomerToBuildingList with the session
 * id. The response sets the action bar title to the returned customer name, turns each element of
 * items into a CustomerBangdingItem, and shows them through CutomerBangdingAdapter.
 */
package com.cytalia.estate.personal;

import android.os.Bundle;
import android.widget.ListView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.CustomerBangdingItem;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.ContextUtil;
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

public class BangDingInfo extends BaseActivity implements OnHttpTaskExecuteListener {

	String customer_id, customer_name;
	SessionManager session = ContextUtil.session;
	List<CustomerBangdingItem> CustomerList;
	ListView lv_bangding;
	CutomerBangdingAdapter cutomerBangdingAdapter;
	HttpTaskHandler httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangdinginfo);
		customer_id = getIntent().getStringExtra("customer_id");
		lv_bangding = (ListView) findViewById(R.id.lv_bangding);
		// The list must exist before the request is sent, because the callback appends to it.
		CustomerList = new ArrayList<CustomerBangdingItem>();
		getCustomerInfo();
	}

	private void getCustomerInfo() {

		UrlGenerator urlGenerator = new UrlGenerator("CustomerToBuildingList");
		urlGenerator.setParameter("customer_id", customer_id);
		// The session comes from ContextUtil.session, captured when the activity object was built.
		urlGenerator.setParameter("session_id", session.getUserInfo().getSessionId());
		httpHandler = new HttpTaskHandler(this);
		httpHandler.setHttpMethod("get");
		httpHandler.execute(urlGenerator);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Only a result whose method equals CustomerToBuildingList exactly is handled.
		if (httpTaskResult.getMethod().equals("CustomerToBuildingList")) {
			try {
				JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				
				// optString yields "" when customer_name is absent, so the title is blank instead
				// of throwing.
				super.setUpActionBar(jsonObject.optString("customer_name"));
				// getJSONArray throws when "items" is absent or not an array; the catch below then
				// leaves the list empty.
				JSONArray items = jsonObject.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject temp = items.getJSONObject(i);
					CustomerBangdingItem customerBangdingItem = new CustomerBangdingItem(temp);
					// Items are appended, not replaced; since only onCreate sends the request, the
					// list is filled once.
					CustomerList.add(customerBangdingItem);
				}
				// The adapter is built only after every item has parsed; an exception from one
				// element leaves the list without an adapter.
				cutomerBangdingAdapter = new CutomerBangdingAdapter(this, CustomerList);
				lv_bangding.setAdapter(cutomerBangdingAdapter);

			} catch (JSONException e) {
				// Malformed JSON is only logged, leaving an empty screen with no title set.
				e.printStackTrace();
			}

		}
	}
}
