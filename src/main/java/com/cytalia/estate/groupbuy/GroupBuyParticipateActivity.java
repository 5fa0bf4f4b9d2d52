/*
 * Collects a name and phone number for the group-buy promotion named in the intent and posts them
 * as a sign-up request. onCreate reads PromId and wires the form. The button builds the request
 * from the promotion id and both fields, and OnHttpTaskComplete reports the outcome and closes the
 * screen. The handler field is shared: onCreate creates one for the network check, each valid tap
 * replaces it, and onStop cancels whichever is current.
 */
package com.cytalia.estate.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.common.AlertDialogManager;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.StringUtil;

public class GroupBuyParticipateActivity extends BaseActivity implements OnHttpTaskExecuteListener {

	private EditText nameEditText;
	private EditText phoneEditText;
	private String name, phone;
	Button btn;
	private int promId;
	HttpTaskHandler httpTaskHandler;
	UrlGenerator urlGenerator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_participate);
		super.setUpActionBar("团购报名");
		// -1 is the default when the extra is absent. In that case init is skipped, so the button
		// gets no listener and the form cannot submit.
		promId = getIntent().getIntExtra("PromId", -1);
		if (promId != -1) {
			init();
		}
		// This handler serves only the connectivity test; when offline a dialog is shown but the
		// activity stays open.
		httpTaskHandler = new HttpTaskHandler(this);
		if(!httpTaskHandler.isNetworkConnected(this)){
		  new AlertDialogManager().showNoNetDialog(this, true);
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(httpTaskHandler!=null)
			httpTaskHandler.cancel(true);
	}
	

	public void init() {
		nameEditText = (EditText) findViewById(R.id.group_buy_participate_name);
		phoneEditText = (EditText) findViewById(R.id.group_buy_participate_phone);
		btn = (Button) findViewById(R.id.group_buy_participate_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				name = nameEditText.getText().toString();
				phone = phoneEditText.getText().toString();

				// Both fields must pass StringUtil.isNull before anything is sent. Otherwise the
				// chain below checks the both-empty case first, so an empty name and an empty
				// phone give one combined toast instead of only the name message.
				if (!(StringUtil.isNull(name))
						&& (!(StringUtil.isNull(phone)))) {//名字和手机号都不能为空
					urlGenerator = new UrlGenerator("signUp");
					urlGenerator.setParameter("prom_id", promId + "");
					urlGenerator.setParameter("signup_name", name);
					urlGenerator.setParameter("signup_mobile", phone);
					// Each valid tap builds and runs its own handler, so repeated taps each send a
					// request.
					httpTaskHandler = new HttpTaskHandler(GroupBuyParticipateActivity.this);
					httpTaskHandler.setHttpMethod("post");
					httpTaskHandler.execute(urlGenerator);

				}else if (StringUtil.isNull(name) && StringUtil.isNull(phone)) {
					Toast.makeText(GroupBuyParticipateActivity.this, "用户名和手机号不能为空！", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isNull(name)) {
					Toast.makeText(GroupBuyParticipateActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isNull(phone)) {
					Toast.makeText(GroupBuyParticipateActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		if (!httpTaskResult.toString().equals("nonetwork")) {
			// This matches the method name given to UrlGenerator in init.
			if (httpTaskResult.getMethod().endsWith("signUp")) {
				// Any response text ending in "true" counts as success. Both outcomes finish the
				// screen, but only success returns RESULT_OK with the launching intent.
				if (httpTaskResult.getHttpResult().endsWith("true")) {
					Toast.makeText(this, "报名成功！", Toast.LENGTH_SHORT).show();
					// 成功之后，返回activity。
					Intent intent = this.getIntent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(this, "报名失败！", Toast.LENGTH_SHORT).show();
					finish();
				}

			}

		}
	}
}
