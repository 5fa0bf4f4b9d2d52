/*
 * Shows the details of one entry whose id arrives in the "id" intent extra. onCreate sends a
 * GetTelCustomer request with that id and the session id. OnHttpTaskComplete parses the reply into
 * CustomerQiangKe rows for the list and stores customer_id and customer_name, which both buttons
 * later pass to AddRevervationActivity with different extras. The reservation button is made
 * visible only once a reply has parsed.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.CustomerQiangKe;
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

public class QiangkeDanDescActivity extends BaseActivity implements OnHttpTaskExecuteListener {

	String id;
	Context mContext;
	ListView lv_baseinfo;
	/**
	 * These are null until a reply arrives, and optString sets an empty string when a key is
	 * missing.
	 */
	String customer_id,customer_name;
	List<TextView> list = new ArrayList<>();
	List<CustomerQiangKe> CustomerList;
	Button bt_addkantuan,bt_yuyue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiangkedang_desc_2);
		
		super.setUpActionBar("抢客详情");
		
		CustomerList = new ArrayList<>();
		bt_addkantuan = (Button)findViewById(R.id.bt_addkantuan);
		bt_yuyue = (Button)findViewById(R.id.bt_yuyue);
		mContext = this;
		Intent intent = getIntent();
		// Without the extra, id stays null and is still sent as the request parameter.
		if(intent != null){
			id = intent.getStringExtra("id");
		}
		lv_baseinfo = (ListView)findViewById(R.id.lv_baseinfo);
		getQiangKeInfo();
		bt_yuyue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddRevervationActivity.class);
				intent.putExtra("key", "qiangkefrom");
				intent.putExtra("CustomerName",customer_name);
				intent.putExtra("CustomerId", customer_id);
				startActivity(intent);
			}
		});
		
		bt_addkantuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, AddRevervationActivity.class);
				i.putExtra("CustomerId", customer_id);
				i.putExtra("from", "add_group_buy");
				startActivity(i);
			}
		});
	}
	
	/**
	 * This activity is passed to HttpTaskHandler as the listener, so the reply is handled in
	 * OnHttpTaskComplete.
	 */
	private void getQiangKeInfo(){
		UrlGenerator ug = new UrlGenerator("GetTelCustomer");
		ug.setParameter("id", id);
		ug.setParameter("session_id",
				SessionManager.getInstance(mContext).getUserInfo()
						.getSessionId());
		HttpTaskHandler handler = new HttpTaskHandler(this);
		Log.v("GetTelCustomer", "id=" + id);
		handler.execute(ug);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Checks the method name, so only GetTelCustomer replies are parsed here.
		if (httpTaskResult.getMethod().endsWith("GetTelCustomer")) {
			Log.v("GetTelCustomer", httpTaskResult.getHttpResult());
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				customer_id=jsonObject.optString("customer_id");
				customer_name=jsonObject.optString("customer_name");
				// getJSONArray throws when "item" is missing. The customer fields are already set
				// by then, but the list gets no adapter and the button stays hidden.
				JSONArray jsonArray = jsonObject.getJSONArray("item");
				for(int i =0; i<jsonArray.length(); i++){
					CustomerQiangKe customerQiangKe = new CustomerQiangKe(jsonArray.optJSONObject(i));
					CustomerList.add(customerQiangKe);
				}
				CustomerQiangkeDescAdapter customerQiangkeDescAdapter = new CustomerQiangkeDescAdapter(mContext, CustomerList);
				lv_baseinfo.setAdapter(customerQiangkeDescAdapter);
				bt_yuyue.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
