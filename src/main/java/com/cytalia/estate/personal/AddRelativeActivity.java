/*
 * Collects a relative's name, relation and phone for a customer and sends them one of two ways,
 * chosen by the "from" extra of the launching Intent. From the add-customer flow the entry goes to
 * RelativeInfoActivity as a String array, and that activity's result is passed back to this
 * activity's caller. From the customer-detail flow it is posted to the server as
 * addCustomerKinsfolk, and on success RelativeInfoActivity is brought back to the top. Both paths
 * check the same three fields first, and the relation is read from a field that the spinner
 * listener sets, not from the spinner on click.
 */
package com.cytalia.estate.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.ContextUtil;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRelativeActivity extends BaseActivity implements OnHttpTaskExecuteListener {
	EditText editName;
	EditText editPhone;
	Spinner editRelative;
	HttpTaskHandler httpTaskHandler;
	/**
	 * customerId starts as "" and only the customer-detail path fills it, so the local path
	 * forwards an empty customer_id extra.
	 */
	String name, phone, relative, customerId = "";
	Button btnAdd;
	SessionManager session = ContextUtil.session;
	ArrayAdapter<String> adapter;
	/**
	 * Stays null until onItemSelected runs; both click listeners treat null as no relation chosen.
	 */
	String selectedRelation = null;
	/**
	 * The spinner shows these labels in this order, and the listener maps a position back to a
	 * label through this same array.
	 */
	private String[] Relativelist = { "夫妻", "父母", "子女", "兄弟姐妹", "朋友", "其他" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_relative);
		super.setUpActionBar("添加亲属信息");
		initView();
	}

	public void initView() {
		editName = (EditText) findViewById(R.id.relative_name);
		editPhone = (EditText) findViewById(R.id.relative_phone);
		editRelative = (Spinner) findViewById(R.id.relative);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Relativelist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editRelative.setAdapter(adapter);
		editRelative.setVisibility(View.VISIBLE);
		editRelative.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// position indexes the array the adapter was built from, so the stored label is
				// exactly the row shown.
				selectedRelation = Relativelist[position];

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btnAdd = (Button) findViewById(R.id.add_button);
		Intent intent = getIntent();

		// The launching Intent must carry "from", because equals is called on the result of
		// getStringExtra. Any value other than the two checked leaves the button with no listener.
		if (intent.getStringExtra("from").equals("AddCustomerActivity")) {
			btnAdd.setOnClickListener(localAddListener);

		} else if (intent.getStringExtra("from").equals("CustomerDetailActivity")) {
			btnAdd.setOnClickListener(serverAddListener);
			// This is the only place customerId gets a real value, and it is later sent as
			// customer_id in the POST and the success Intent.
			customerId = intent.getStringExtra("customer_id");
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the request most recently started by serverAddListener when the activity stops.
		if (httpTaskHandler != null) {
			httpTaskHandler.cancel(true);
		}
	}

	View.OnClickListener serverAddListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Checks run in the order name, relation, phone; the first failure shows a toast and
			// nothing is sent.
			if (StringUtil.isNull(editName.getText().toString().trim())) {
				Toast.makeText(AddRelativeActivity.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(selectedRelation)) {
				Toast.makeText(AddRelativeActivity.this, "请输入与客户关系！", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(editPhone.getText().toString().trim())) {
				Toast.makeText(AddRelativeActivity.this, "请输入电话！", Toast.LENGTH_SHORT).show();
			} else {
				// A new handler is made on each valid click and replaces the field, so onStop
				// cancels only the latest request. When offline, nothing is sent and no message is
				// shown.
				httpTaskHandler = new HttpTaskHandler(AddRelativeActivity.this);
				if (httpTaskHandler.isNetworkConnected(AddRelativeActivity.this)) {

					name = editName.getText().toString().trim();
					phone = editPhone.getText().toString().trim();
					relative = selectedRelation;
					UrlGenerator url = new UrlGenerator("addCustomerKinsfolk");
					url.setParameter("session_id", session.getUserInfo().getSessionId());
					url.setParameter("customer_id", customerId);
					url.setParameter("kinsfolk_name", name);
					url.setParameter("kinsfolk_phone", phone);
					url.setParameter("kinsfolk_relation", relative);
					httpTaskHandler.setHttpMethod("post");
					httpTaskHandler.execute(url);

				}
			}

		}
	};
	View.OnClickListener localAddListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (StringUtil.isNull(editName.getText().toString().trim())) {
				Toast.makeText(AddRelativeActivity.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(selectedRelation)) {
				Toast.makeText(AddRelativeActivity.this, "请输入与客户关系！", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(editPhone.getText().toString().trim())) {
				Toast.makeText(AddRelativeActivity.this, "请输入电话！", Toast.LENGTH_SHORT).show();
			} else {
				// 如果是添加客户
				Intent i = new Intent(AddRelativeActivity.this, RelativeInfoActivity.class);
				// The array is ordered name, relation, phone, then the literal "kinsfolk_id" as a
				// fourth element, and is passed together with the empty customer_id.
				i.setClass(AddRelativeActivity.this, RelativeInfoActivity.class);
				i.putExtra("from", "AddRelativeActivity");
				i.putExtra("customer_id", customerId);
				String[] relative = new String[] { editName.getText().toString().trim(),
						selectedRelation, editPhone.getText().toString().trim(), "kinsfolk_id" };
				i.putExtra("relative", relative);
				// Request code 40 is the only code onActivityResult forwards as this activity's
				// result.
				startActivityForResult(i, 40);

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with code 40 copies data into this activity's result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 40:
				setResult(Activity.RESULT_OK, data);
				break;

			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
		// finish runs for every returning result, including a cancelled one, so the screen always
		// closes when the child returns.
		finish();
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Error and no-network results are ignored: no toast is shown and the activity stays open.
		if(httpTaskResult.toString().equals("error")||httpTaskResult.toString().equals("nonetwork")){
			
		}else if (httpTaskResult.getMethod().endsWith("addCustomerKinsfolk")) {
			Log.v("addCustomerKinsfolk", httpTaskResult.getHttpResult());
			try {
				JSONObject json = new JSONObject(httpTaskResult.getHttpResult());
				String status = json.getString("add_status");
				// "1" means success. Any other add_status shows a failure toast and closes without
				// restarting the list.
				if (status.equals("1")) {
					Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
					Intent i = new Intent(this, RelativeInfoActivity.class);
					i.putExtra("from", "CustomerDetailActivity");
					i.putExtra("result", true);
					i.putExtra("customer_id", customerId);
					// The list below takes it in onNewIntent and reloads.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(this, "添加失败！", Toast.LENGTH_SHORT).show();
					finish();
				}

			} catch (JSONException e) {
				// A body that is not valid JSON or lacks add_status is only logged, and the
				// activity stays open.
				e.printStackTrace();
			}
		}
		
	}
}
