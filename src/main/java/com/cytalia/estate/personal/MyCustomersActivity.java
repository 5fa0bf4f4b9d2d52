/*
 * Shows the signed-in user's customer list, fetched from the "customerList" request, and lets the
 * user re-sort it or open a customer. Three sort checkboxes sit in a RadioGroup: a click makes one
 * the current order, and its own checked state picks ascending or descending. Each sort change
 * sends a new request carrying an "orderby" parameter on the shared urlGenerator. Every response,
 * whether from the first load or a re-sort, arrives in OnHttpTaskComplete and replaces the whole
 * list.
 */
package com.cytalia.estate.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.CustomerBuyInfo;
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

public class MyCustomersActivity extends BaseActivity implements
		OnHttpTaskExecuteListener {
	/**
	 * Log tag used when printing the sort request URL.
	 */
	private static final String tag = "MyCustomersActivity";
	CustomerBuyAdapter adapter;
	ImageButton addCustomer;
	CheckBox appointMent;
	/**
	 * View id of the sort box that is the current order, or the value the RadioGroup reports after
	 * clearCheck; an uncheck is acted on only when it comes from this box.
	 */
	int currentOrder;

	/**
	 * Session is read once, when the activity is constructed, from a static holder.
	 */
	SessionManager session = ContextUtil.session;
	ListView customerListView;
	CheckBox region, payment;
	RadioGroup orderOption;
	// 忽略非当前排序按钮被取消勾选的事件，当前按钮切换升序/降序
	CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// A checked box means ascending and an unchecked one descending. Clicking an unchecked
			// region box asks for "region asc"; clicking it again while it is the current order
			// asks for "region desc".
			switch (buttonView.getId()) {
			case R.id.region_order:
				if (currentOrder != R.id.region_order && !isChecked)
					return;
				urlGenerator.setParameter("orderby",
						isChecked ? "region asc" : "region desc");
				break;
			case R.id.appointment_order:
				if (currentOrder != R.id.appointment_order && !isChecked)
					return;
				urlGenerator.setParameter("orderby",
						isChecked ? "reservations asc" : "reservations desc");
				break;
			case R.id.payment_order:
				if (currentOrder != R.id.payment_order && !isChecked)
					return;
				urlGenerator.setParameter("orderby",
						isChecked ? "payments asc" : "payments desc");
				break;
			default:
				break;
			}
			// A new handler per sort; these are not kept in httpHandler.
			Log.i(tag, urlGenerator.toGetString());
			new HttpTaskHandler(MyCustomersActivity.this)
					.execute(urlGenerator);
		}

	};
	/**
	 * Makes the sort boxes exclusive: whichever id the group reports becomes currentOrder and
	 * every other child is unchecked. Every child of the group is cast to CheckBox, so the layout
	 * may hold nothing else there.
	 */
	RadioGroup.OnCheckedChangeListener onCheck = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			currentOrder = checkedId;
			for (int i = 0; i < group.getChildCount(); i++) {
				CheckBox option = (CheckBox) group.getChildAt(i);
				// Boxes unchecked here are not the current order, so the check listener ignores
				// them and sends no request.
				option.setChecked(option.getId() == checkedId);
			}
		}
	};
	List<CustomerBuyInfo> listInfo;
	UrlGenerator urlGenerator;
	HttpTaskHandler httpHandler;
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// listInfo is null until the first response parses, so taps before then do nothing.
			if (listInfo != null) {
				// Row positions index listInfo directly because the adapter is built from that
				// same list.
				CustomerBuyInfo info = listInfo.get(position);
				Intent intent = new Intent(MyCustomersActivity.this,
						CustomerDetailActivity.class);
				// The record goes over in its string form under "customer_info".
				intent.putExtra("customer_info", info.toString());
				startActivity(intent);
			}
		}
	};
	/**
	 * Sort boxes route through the RadioGroup so they behave as one choice; only the add button
	 * opens another screen.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() != R.id.add_customer)
				orderOption.check(v.getId());
			else {
				Intent intent = new Intent(MyCustomersActivity.this,
						AddCustomerActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Wires the views and listeners only; the list itself is loaded in onResume, so it also
	 * reloads on every return to this screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_customers);
		super.setUpActionBar("我的客户");
		orderOption = (RadioGroup) findViewById(R.id.order_option);
		orderOption.setOnCheckedChangeListener(onCheck);
		customerListView = (ListView) findViewById(R.id.customer_list);
		addCustomer = (ImageButton) findViewById(R.id.add_customer);
		region = (CheckBox) findViewById(R.id.region_order);
		appointMent = (CheckBox) findViewById(R.id.appointment_order);
		payment = (CheckBox) findViewById(R.id.payment_order);

		region.setOnCheckedChangeListener(check);
		appointMent.setOnCheckedChangeListener(check);
		payment.setOnCheckedChangeListener(check);
		region.setOnClickListener(click);
		appointMent.setOnClickListener(click);
		payment.setOnClickListener(click);
		addCustomer.setVisibility(View.VISIBLE);
		addCustomer.setOnClickListener(click);

		customerListView.setOnItemClickListener(itemClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the group first drops currentOrder, so the unchecks below send no sort.
		orderOption.clearCheck();
		region.setChecked(false);
		appointMent.setChecked(false);
		payment.setChecked(false);
		// A fresh generator each resume drops any "orderby" left from earlier sorting, so the list
		// comes back in the server's default order.
		urlGenerator = new UrlGenerator("customerList");
		urlGenerator.setParameter("session_id", session.getUserInfo()
				.getSessionId());
		httpHandler = new HttpTaskHandler(this);
		httpHandler.execute(urlGenerator);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the load started in onResume is stored here and cancelled.
		if (httpHandler != null)
			httpHandler.cancel(true);
	}

	/**
	 * On a JSONException the previous list and adapter stay as they were.
	 */
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		try {
			JSONArray array = new JSONObject(httpTaskResult.getHttpResult())
					.getJSONArray("items");
			// Filled apart and taken on only when whole, so taps keep matching the rows shown.
			List<CustomerBuyInfo> list = new ArrayList<CustomerBuyInfo>();
			for (int i = 0; i < array.length(); i++) {
				list.add(new CustomerBuyInfo(array.getJSONObject(i)));
			}
			listInfo = list;
			// A new adapter per response rather than updating the old one.
			adapter = new CustomerBuyAdapter(this, listInfo,
					R.layout.my_customers_list_item, "mycustomer");
			adapter.notifyDataSetChanged();
			customerListView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
