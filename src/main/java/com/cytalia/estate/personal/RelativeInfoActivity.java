/*
 * Shows a customer's relatives in a list and lets the user add, edit and delete them, in one of
 * two modes chosen by the "from" extra. In local mode (AddRelativeActivity or
 * AddCustomerActivity), the list lives only in memory. Adds and edits come back through
 * onActivityResult, and on back the whole list returns to the caller as parallel name, phone and
 * relative arrays. In server mode (CustomerDetailActivity), rows load with getKinsfolk and are
 * removed with deleteCustomerKinsfolk, and both replies reach OnHttpTaskComplete, which dispatches
 * on the method name. RelativeInfoListAdapter draws relativeItems and reports row button clicks
 * through listviewClickedListener.
 */
package com.cytalia.estate.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.Relative;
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

public class RelativeInfoActivity extends BaseActivity implements OnHttpTaskExecuteListener{
	/**
	 * The adapter holds this same list object after setInfo, so changes to it appear once setInfo
	 * or notifyDataSetChanged runs.
	 */
	private List<Relative> relativeItems; // 亲属关系列表
	RelativeInfoListAdapter adapter;
	/**
	 * Holds whichever request was started last, load or delete; onStop cancels only that one.
	 */
	HttpTaskHandler httpTaskHandler;
	SessionManager sessionManager;
	String customerId;
	/**
	 * Replaced by the extra in onCreate; every later mode check calls equals on it, so the extra
	 * has to be present.
	 */
	String from = "";
	/**
	 * Rows whose server delete is pending, in the order sent. The requests run one after another,
	 * so each delete reply is for the first of them.
	 */
	List<Relative> deleting = new ArrayList<Relative>();
	/** The handler of the latest delete; a stop that cancels it drops its row from deleting. */
	HttpTaskHandler deleteHandler;
	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relatives_info);
		super.setUpActionBar("添加亲属信息");
		sessionManager = SessionManager.getInstance(this);
		relativeItems = new ArrayList<Relative>();
		adapter = new RelativeInfoListAdapter(RelativeInfoActivity.this);
		
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		customerId = intent.getStringExtra("customer_id");
		
		// The AddRelativeActivity case seeds exactly one row from a "relative" array holding at
		// least name, relation and phone at indices 0, 1 and 2.
		if(from.equals("AddRelativeActivity")){
			initView();
			Relative mRelative = new Relative();
			String relativeRes[] = intent.getStringArrayExtra("relative");
			mRelative.setName(relativeRes[0]);
			mRelative.setRelative(relativeRes[1]);
			mRelative.setPhone(relativeRes[2]);
			relativeItems.add(mRelative);
			adapter.setInfo(relativeItems);
		}
		else if(from.equals("AddCustomerActivity")){
			initView();
			addRelatives(intent);
		}
		else if(from.equals("CustomerDetailActivity")){
			// Replaces the list and adapter created above, so every later setInfo goes to the
			// adapter now attached to the ListView.
			initServerView();
			
			// Both values of result lead to the same getKinsfolk load; with no network nothing is
			// sent and the list stays empty.
			Boolean result = intent.getBooleanExtra("result",false);
			if(result == true){
				httpTaskHandler = new HttpTaskHandler(RelativeInfoActivity.this);
				if(httpTaskHandler.isNetworkConnected(RelativeInfoActivity.this)){
					UrlGenerator url = new UrlGenerator("getKinsfolk");
					url.setParameter("customer_id", ""+customerId);
					url.setParameter("session_id", ""+sessionManager.getUserInfo().getSessionId());
					httpTaskHandler.execute(url);
					// Add stays hidden and the spinner shown until OnHttpTaskComplete handles the
					// reply.
					add.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
			
			else{
				httpTaskHandler = new HttpTaskHandler(RelativeInfoActivity.this);
				if(httpTaskHandler.isNetworkConnected(RelativeInfoActivity.this)){
					customerId = intent.getStringExtra("customer_id");
					UrlGenerator url = new UrlGenerator("getKinsfolk");
					url.setParameter("customer_id", ""+customerId);
					url.setParameter("session_id", ""+sessionManager.getUserInfo().getSessionId());
					httpTaskHandler.execute(url);
					add.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	protected void onStop() {
		super.onStop();
		// Each delete appends to deleting before it executes, so the row for the delete being
		// cancelled here is the last entry.
		if(httpTaskHandler != null && httpTaskHandler.cancel(true) && httpTaskHandler == deleteHandler)
			deleting.remove(deleting.size() - 1);
	}
	
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The mode in the from field is not updated here, so the mode picked in onCreate still
		// decides how edits and deletes behave; this "relative" array carries the row id at index
		// 3.
		if(intent.getStringExtra("from").endsWith("AddRelativeActivity")){
			Relative mRelative = new Relative();
			String relativeRes[] = intent.getStringArrayExtra("relative");
			mRelative.setName(relativeRes[0]);
			mRelative.setRelative(relativeRes[1]);
			mRelative.setPhone(relativeRes[2]);
			mRelative.setId(relativeRes[3]);
			relativeItems.add(mRelative);
			adapter.setInfo(relativeItems);
		}
		else{
			// Only a true result reloads from the server; false or a missing extra leaves the list
			// unchanged.
			Boolean result = intent.getBooleanExtra("result",false);
			if(result == true){
				httpTaskHandler = new HttpTaskHandler(RelativeInfoActivity.this);
				if(httpTaskHandler.isNetworkConnected(RelativeInfoActivity.this)){
					UrlGenerator url = new UrlGenerator("getKinsfolk");
					url.setParameter("customer_id", ""+customerId);
					url.setParameter("session_id", ""+sessionManager.getUserInfo().getSessionId());
					httpTaskHandler.execute(url);
					add.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Request code 1 is the edit started by listviewClickedListener. position must be the index
	 * that was sent, so the edited entry replaces that row in place. Request code 30 is the add
	 * started in local mode; the entries it returns are appended.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1://编辑亲属信息
				Relative relative1 = new Relative();
				// A missing position yields -1, which List.set rejects with an
				// IndexOutOfBoundsException.
				int position1 = data.getIntExtra("position", -1);
				String relativeResult1[] = data.getStringArrayExtra("relative");
				relative1.setName(relativeResult1[0]);
				relative1.setRelative(relativeResult1[1]);
				relative1.setPhone(relativeResult1[2]);
				// The replacement Relative carries no id, matching local-mode rows, which never
				// have one.
				relativeItems.set(position1, relative1);
				adapter.setInfo(relativeItems);
				adapter.notifyDataSetChanged();
				break;
			case 30://添加亲属信息
				addRelatives(data);
				break;
			}
		}
		// Runs for every result, including cancelled ones that skip the switch.
		super.onActivityResult(requestCode, resultCode, data);	
	}

	/**
	 * Appends the entries of the name, phone and relative extras. The three arrays are parallel by
	 * index; phone and relative must be at least as long as name.
	 */
	private void addRelatives(Intent intent) {
		String name[] = intent.getStringArrayExtra("name");
		String phone[] = intent.getStringArrayExtra("phone");
		String relative[] = intent.getStringArrayExtra("relative");

		// The name array sets the count: name={"A","B"} appends two rows, the second built from
		// name[1], relative[1] and phone[1].
		for(int i = 0;i < name.length;i++){
			Relative mRelative = new Relative();
			mRelative.setName(name[i]);
			mRelative.setRelative(relative[i]);
			mRelative.setPhone(phone[i]);
			relativeItems.add(mRelative);
		}
		adapter.setInfo(relativeItems);
	}
	
	/**
	 * Local mode. Add opens AddRelativeActivity for result 30, whose entries join this list. Back
	 * returns the list to the caller.
	 */
	public void initView(){
		add.setVisibility(View.VISIBLE);
		list = (ListView) findViewById(R.id.relatives_list);
		list.setAdapter(adapter);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RelativeInfoActivity.this,AddRelativeActivity.class);
				intent.putExtra("from","AddCustomerActivity");
				startActivityForResult(intent, 30);
			}
		});
		adapter.setOnListViewClickedListener(listviewClickedListener);
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				String name[],phone[],relative[];
				// The empty branch still puts three zero-length arrays, so the caller always
				// receives all three extras.
				if(relativeItems.size()!=0){
					name = new String[relativeItems.size()];
					phone = new String[relativeItems.size()];
					relative = new String[relativeItems.size()];
					for(int i = 0;i < relativeItems.size();i++){
						name[i] = relativeItems.get(i).getName();
						phone[i] = relativeItems.get(i).getPhone();
						relative[i] = relativeItems.get(i).getRelative();
					}
					intent.putExtra("name",name);
					intent.putExtra("phone",phone);
					intent.putExtra("relative",relative);
				}
				else{
					name = new String[0];
					phone = new String[0];
					relative = new String[0];
					intent.putExtra("name",name);
					intent.putExtra("phone",phone);
					intent.putExtra("relative",relative);
				}
				setResult(RESULT_OK, intent);						
				finish();
			}
		});
	}
	
	/**
	 * Server mode: builds a fresh list and adapter and wires add to open AddRelativeActivity for
	 * this customer with plain startActivity, so nothing comes back through onActivityResult and
	 * the list changes only through a getKinsfolk reload or a confirmed delete.
	 */
	public void initServerView(){
		relativeItems = new ArrayList<Relative>();
		adapter = new RelativeInfoListAdapter(RelativeInfoActivity.this);
		list = (ListView) findViewById(R.id.relatives_list);
		list.setAdapter(adapter);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RelativeInfoActivity.this,AddRelativeActivity.class);
				intent.putExtra("from","CustomerDetailActivity");
				intent.putExtra("customer_id", customerId);
				startActivity(intent);
				
			}
		});
		adapter.setOnListViewClickedListener(listviewClickedListener);
	
	}
    
    
    /**
     * In server mode, the edit extra carries id and customerId at indices 3 and 4. Local mode
     * sends only name, relation and phone. Server mode finishes this screen right after starting
     * the edit; local mode stays to take the edited entry back.
     */
    RelativeInfoListAdapter.OnListViewClickedListener listviewClickedListener = new RelativeInfoListAdapter.OnListViewClickedListener() {
		
		@Override
		public void onEidtBtnClicked(int position,Relative mRelative) {
			if (from.equals("CustomerDetailActivity")) {
				Intent intent = new Intent(RelativeInfoActivity.this,ModifyRelativeActivity.class);
				intent.putExtra("from","CustomerDetailActivity");
				intent.putExtra("position", position);
				intent.putExtra("relative",new String[]{mRelative.getName(),mRelative.getRelative(),mRelative.getPhone(),mRelative.getId(),customerId});
				startActivityForResult(intent, 1);
				finish();
			}
			else{
				Intent intent = new Intent(RelativeInfoActivity.this,ModifyRelativeActivity.class);
				intent.putExtra("from","AddCustomerActivity");
				intent.putExtra("position", position);
				intent.putExtra("relative",new String[]{mRelative.getName(),mRelative.getRelative(),mRelative.getPhone()});
				startActivityForResult(intent, 1);
			}
		}
		
		@Override
		public void onDeleteBtnClicked(int position,String kinsfolkId) {
			if (from.equals("CustomerDetailActivity")) {
				httpTaskHandler = new HttpTaskHandler(RelativeInfoActivity.this);
				// With no network nothing is queued and the row stays.
				if(httpTaskHandler.isNetworkConnected(RelativeInfoActivity.this)){
					// The row is removed only after the server confirms, using this saved
					// entry.
					deleting.add(relativeItems.get(position));
					deleteHandler = httpTaskHandler;
					UrlGenerator url = new UrlGenerator("deleteCustomerKinsfolk");
					url.setParameter("customer_id", customerId);
					url.setParameter("session_id", ""+sessionManager.getUserInfo().getSessionId());
					url.setParameter("kinsfolk_id", kinsfolkId);
					// Deletes go out as POST; the getKinsfolk loads use the handler's default
					// method.
					httpTaskHandler.setHttpMethod("post");
					httpTaskHandler.execute(url);
					add.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
			else{
				// Local mode removes at once; position is the row index the adapter reported.
				relativeItems.remove(position);
				adapter.setInfo(relativeItems);
			}
		}
	};
	
	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// These two results hide the spinner and bring add back; a failed delete leaves its row.
		if(httpTaskResult.toString().equals("error")){
			if(httpTaskResult.getMethod().endsWith("deleteCustomerKinsfolk"))
				deleting.remove(0);
			add.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);			
		}
		else if(httpTaskResult.toString().equals("nonetwork")){
			add.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
		else if(httpTaskResult.getMethod().endsWith("deleteCustomerKinsfolk")){
			Log.v("deleteCustomerKinsfolk", httpTaskResult.getHttpResult());
			// Taken off before parsing, so a reply that fails to parse still drops its pending
			// entry.
			Relative deleted = deleting.remove(0);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				if(jsonObject.getString("delete_status").equals("1")){
					Toast.makeText(RelativeInfoActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
					// Removes the saved entry rather than an index, so rows that shifted since the
					// click do not change which entry goes.
					relativeItems.remove(deleted);
					adapter.setInfo(relativeItems);
				}
				else 
					Toast.makeText(RelativeInfoActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
				add.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(httpTaskResult.getMethod().endsWith("getKinsfolk")){
			Log.v("getKinsfolk", httpTaskResult.getHttpResult());
			JSONObject jsonObject,temp;
			JSONArray  jsonArray;
			try {
				jsonObject = new JSONObject(httpTaskResult.getHttpResult());	
				// Reading kinsfolk_items with getString and parsing it again accepts either a JSON
				// array or a string that holds one.
				jsonArray = new JSONArray(jsonObject.getString("kinsfolk_items"));	
				// Cleared only after the object and array parse, so a malformed reply keeps the
				// old rows; a field missing in one item leaves the list partly rebuilt.
				relativeItems.clear();
				for(int i=0;i < jsonArray.length();i++){
					temp = jsonArray.getJSONObject(i);
					Relative relative = new Relative();
					relative.setId(temp.getString("kinsfolk_id"));
					relative.setName(temp.getString("kinsfolk_name"));
					relative.setRelative(temp.getString("kinsfolk_relation"));
					relative.setPhone(temp.getString("kinsfolk_phone"));
							
					relativeItems.add(relative);
				}
				add.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				adapter.setInfo(relativeItems);
		    	adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * In AddRelativeActivity mode, the first back press returns the list as parallel arrays, like
	 * the back button in initView. Returning false for back lets default handling continue; held
	 * back repeats are consumed, and other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean result = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	if(from.equals("AddRelativeActivity")){
	    		Intent intent = new Intent();
				String name[],phone[],relative[];
				if(relativeItems.size()!=0){
					name = new String[relativeItems.size()];
					phone = new String[relativeItems.size()];
					relative = new String[relativeItems.size()];
					for(int i = 0;i < relativeItems.size();i++){
						name[i] = relativeItems.get(i).getName();
						phone[i] = relativeItems.get(i).getPhone();
						relative[i] = relativeItems.get(i).getRelative();
					}
					intent.putExtra("name",name);
					intent.putExtra("phone",phone);
					intent.putExtra("relative",relative);
				}
				else{
					name = new String[0];
					phone = new String[0];
					relative = new String[0];
					intent.putExtra("name",name);
					intent.putExtra("phone",phone);
					intent.putExtra("relative",relative);
				}
				setResult(RESULT_OK, intent);						
				finish();	    		
	    	} 	       
			// Back in any mode returns false, so default handling also runs for it.
			result = false;
	    }
	    return keyCode == KeyEvent.KEYCODE_BACK ? result : super.onKeyDown(keyCode, event);
	}
}
