/*
 * Lists the signed-in user's customers: each resume requests customerList with the session id, the
 * items array of the JSON reply becomes CustomerBuyInfo objects filtered through keep, and a new
 * CustomerBuyAdapter is set on the list. Tapping a row opens the customer detail screen. onStop
 * cancels the request started by the last resume. Subclasses change the rows by setting from and
 * column3 in their constructor and overriding keep.
 */
package com.cytalia.estate.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.CustomerBuyInfo;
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
 * Tab "全部客户" of MyCustomerNewActivity: the signed-in user's customers from customerList,
 * reloaded on every resume. WarningCustomersFragment reuses it with another adapter mode and a
 * filter.
 */
public class AllCustomersFragment extends BaseFragment implements
		OnHttpTaskExecuteListener {
	/**
	 * The CustomerBuyAdapter mode.
	 */
	String from = "mycustomer";
	/**
	 * Header of the row's third column: payments here, days left in the warning tab.
	 */
	String column3 = "付费";
	ListView customerListView;
	CustomerBuyAdapter adapter;
	/**
	 * The rows in the order the server sent them, after filtering; the click handler indexes into
	 * it, so it must stay the list the current adapter shows.
	 */
	List<CustomerBuyInfo> listInfo;
	HttpTaskHandler httpHandler;

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The detail screen receives the customer only as CustomerBuyInfo.toString() text,
			// as from MyCustomersActivity.
			CustomerBuyInfo info = listInfo.get(position);
			Intent intent = new Intent(getActivity(),
					CustomerDetailActivity.class);
			intent.putExtra("customer_info", info.toString());
			startActivity(intent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_customers, container,
				false);
		((TextView) view.findViewById(R.id.column3)).setText(column3);
		customerListView = (ListView) view.findViewById(R.id.customer_list);
		// The empty view shows whenever the adapter has no rows, and also before the first reply
		// sets any adapter.
		customerListView.setEmptyView(view.findViewById(R.id.empty));
		customerListView.setOnItemClickListener(itemClick);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so edits made in CustomerDetailActivity or a customer added
		// in AddCustomerActivity show up when the user comes back.
		UrlGenerator urlGenerator = new UrlGenerator("customerList");
		urlGenerator.setParameter("session_id",
				SessionManager.getInstance(getActivity()).getUserInfo()
						.getSessionId());
		// The field keeps only the latest handler, which is the one onStop cancels.
		httpHandler = new HttpTaskHandler(this);
		httpHandler.execute(urlGenerator);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Null when the fragment stops before its first resume.
		if (httpHandler != null)
			httpHandler.cancel(true);
	}

	/**
	 * Whether a customer is listed in this tab: all of them here.
	 */
	boolean keep(CustomerBuyInfo info) {
		return true;
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		try {
			// On a parse error the previous rows stay.
			JSONArray array = new JSONObject(httpTaskResult.getHttpResult())
					.getJSONArray("items");
			List<CustomerBuyInfo> list = new ArrayList<CustomerBuyInfo>();
			for (int i = 0; i < array.length(); i++) {
				// isNew "1" marks a new warning; spacetime is the days left on the binding
				// nearest its end, "" when none is near.
				CustomerBuyInfo info = new CustomerBuyInfo(array.getJSONObject(i));
				if (keep(info))
					list.add(info);
			}
			// The list and the adapter are replaced together, so a click position always matches
			// the rows on screen.
			listInfo = list;
			adapter = new CustomerBuyAdapter(getActivity(), listInfo,
					R.layout.my_customers_list_item, from);
			customerListView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
