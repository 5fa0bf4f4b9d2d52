/*
 * Collects a new customer's details and any carers, checks them, and posts them to the server's
 * addNewUser method. Carers come back from AddRelativeActivity or RelativeInfoActivity through
 * onActivityResult into the three parallel arrays name, phone and relative. When the confirm
 * button is tapped, joinKinsfolkInfo flattens those arrays into one string. The reply arrives in
 * OnHttpTaskComplete; on success the customer's name is handed back to the calling screen and this
 * one closes. A request still running when the screen stops is cancelled.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.MaxLengthWatcher;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.ContextUtil;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerActivity extends BaseActivity implements OnHttpTaskExecuteListener {
    private static final String tag = "AddCustomerActivity";  
	Context mContext;
	EditText username,call,remark,userID,address;
	RadioGroup sexGroup;
	Button add;
	RelativeLayout btnRelative;
	SessionManager session = ContextUtil.session;
	UrlGenerator urlGenerator;
	HttpTaskHandler httpHandler;
	ArrayList<String> idList;
	/**
	 * Sex code sent to the server: 1 for male, 2 for female. It stays 1 until the radio group
	 * reports a change, whatever the radio group starts with.
	 */
	int sex = 1;
	String saveUsername = "";	//所添加客户的姓名
	/**
	 * Carer string that joinKinsfolkInfo rebuilds right before each submit. It is reset there, so
	 * carers from an earlier attempt are not sent twice.
	 */
	String kinsfolkInfo ;
	/**
	 * Empty arrays mean no carers yet. The click handler on btnRelative and joinKinsfolkInfo both rely
	 * on name.length, so these must never be null.
	 */
	String[] name = new String[0];	//照顾人的信息  
	String[] phone = new String[0];
	String[] relative = new String[0];
	
	String teleNumber = "^0?(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}$";	//电话号码正则表达式
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_customer);
		
		super.setUpActionBar("添加新客户");	//共用的actionBar
		
		mContext = this;
		username = (EditText)findViewById(R.id.username);	//所输入各项信息
		call = (EditText)findViewById(R.id.customer_call);
		remark = (EditText)findViewById(R.id.remark);
		remark.addTextChangedListener(new MaxLengthWatcher(this,70,remark));	// 限制输入的文字个数
		sexGroup = (RadioGroup)findViewById(R.id.sex_group);
		userID = (EditText)findViewById(R.id.user_id);
		address = (EditText)findViewById(R.id.address);
		add = (Button)findViewById(R.id.add_button);
		btnRelative = (RelativeLayout)findViewById(R.id.layout_relative);
		
		add.setOnClickListener(click);
		
		sexGroup.setOnCheckedChangeListener(onCheck);
		
		btnRelative.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Request code 30 opens the add screen and 1 the list of carers; onActivityResult
				// reads the carers back from both.
				if(name.length<1) {	//判断是否已经添加了照顾人
					Intent intent = new Intent(AddCustomerActivity.this,AddRelativeActivity.class);
					intent.putExtra("from", "AddCustomerActivity");
					intent.setClass(AddCustomerActivity.this, AddRelativeActivity.class);
					startActivityForResult(intent, 30);
				}else {
					Intent intent = new Intent(AddCustomerActivity.this,RelativeInfoActivity.class);
					intent.putExtra("from", "AddCustomerActivity");
					intent.putExtra("name", name);
					intent.putExtra("relative", relative);
					intent.putExtra("phone", phone);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		// One generator serves every submit. session_id is set here and set again on each tap, and
		// the click handler sets every field before posting.
		urlGenerator = new UrlGenerator("addNewUser");
		urlGenerator.setParameter("session_id", session.getUserInfo().getSessionId());
		
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		call.addTextChangedListener (new TextWatcher (){	//输入文字变化时
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * radiogroup点击事件
	 * 记录所选性别数值
	 */
	RadioGroup.OnCheckedChangeListener onCheck = new RadioGroup.OnCheckedChangeListener (){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.male:
				sex = 1;
				break;
			case R.id.female:
				sex = 2;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 点击确认按钮 校验姓名，电话，身份证号码
	 * 打包所有数据，照顾人数据用String 拼接成一个字符串
	 */
	View.OnClickListener click = new View.OnClickListener (){
		public void onClick(View v) {
			// Checks run in order and stop at the first failure, so only one toast shows: name
			// first, then phone, then the ID number.
			if(StringUtil.isNull(username.getText().toString())){
    	    	Toast.makeText(AddCustomerActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show(); 				
			}else if(StringUtil.isNull(call.getText().toString())){
				Toast.makeText(AddCustomerActivity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
			}else if(!StringUtil.isNull(userID.getText().toString())&&!userID.getText().toString().matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")){
				Toast.makeText(AddCustomerActivity.this, "身份证号格式不正确",Toast.LENGTH_SHORT).show();			
			}else {
				urlGenerator.setParameter("username", username.getText().toString());
				saveUsername = username.getText().toString();
				urlGenerator.setParameter("phone_number", call.getText().toString());
				urlGenerator.setParameter("sex",sex+"");
				urlGenerator.setParameter("remark", remark.getText().toString());
				urlGenerator.setParameter("session_id", session.getUserInfo().getSessionId());
				urlGenerator.setParameter("idnumber", userID.getText().toString());
				urlGenerator.setParameter("address", address.getText().toString());
				// Must run before kinsfolk is set, because it rebuilds kinsfolkInfo from the
				// current carer arrays.
				joinKinsfolkInfo();
				urlGenerator.setParameter("kinsfolk", kinsfolkInfo);
				
				// A fresh handler for each submit, kept in the field so that onStop can cancel the
				// latest request.
				httpHandler = new HttpTaskHandler(AddCustomerActivity.this);
				httpHandler.setHttpMethod("post");
				httpHandler.execute(urlGenerator);
			}
		}
	};
	
	// 接收照顾人信息
	@SuppressWarnings("static-access")
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
			case 30:
				// Both screens return the whole carer list, so the arrays are replaced, not
				// merged.
				name = data.getStringArrayExtra("name");
				phone = data.getStringArrayExtra("phone");
				relative = data.getStringArrayExtra("relative");
				break;
			default:
				break;
			}
		}
		 super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        // Because of this cancel, a customer submitted just before leaving produces no toast and
        // no result for the caller.
        if(httpHandler != null){
        	httpHandler.cancel(true);
        }
	}
	
	@Override
	public void onPause(){
		// 应用程序暂停时需要调用super 的onPause 方法进行处理
		super.onPause();
	}
	protected void onResume() {
	   super.onResume();	   
	}

	//httphandler网络访问结果监听，返回成功时Toast提示所添加客户，失败时Toast提示服务端的错误信息。
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
	   System.out.println(httpTaskResult.getHttpResult());
	   try {
		   JSONObject jsobject = new JSONObject(httpTaskResult.getHttpResult());
		   // optString gives an empty string when add_status is missing, so that case counts as a
		   // failure and shows add_msg, which is then also empty.
		   if(jsobject.optString("add_status").equals("1")){//添加成功的状态值 1 是成功
			   // The caller gets the new customer's name under the key username, together with
			   // RESULT_OK.
			   Intent data = new Intent();
			   data.putExtra("username", saveUsername);
			   setResult(RESULT_OK,data);
			   Toast.makeText(AddCustomerActivity.this, "添加客户："+saveUsername+"成功", Toast.LENGTH_SHORT).show();
			   finish();
		   }else {
			   String add_msg = jsobject.optString("add_msg");
			   Toast.makeText(AddCustomerActivity.this, add_msg, Toast.LENGTH_SHORT).show();
		   } 
	   } catch (JSONException e) {
		   // A reply that is not JSON is only printed; the user sees no message and the screen
		   // stays open.
		   e.printStackTrace();
	   }
		
	  }
	/**
	 * 拼接照顾人信息：关系,姓名,电话; 
	 */
	public void joinKinsfolkInfo() {
		// Reset first, so with no carers the server gets an empty string rather than null or a
		// previous list.
		kinsfolkInfo = "";
		if (name.length>=1) {
			for (int i=0;i<name.length;i++) {
				// Each entry is relative,name,phone followed by a semicolon. With carers
				// (R1,N1,P1) and (R2,N2,P2) the result is 'R1,N1,P1;R2,N2,P2;'. The phone and
				// relative arrays must be at least as long as name.
				kinsfolkInfo+=relative[i]+","+name[i]+","+phone[i]+";";
			}
		}
	}
}
