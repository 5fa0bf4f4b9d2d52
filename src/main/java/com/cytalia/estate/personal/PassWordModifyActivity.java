/*
 * Lets a logged-in user change their password. A click on the submit button reads the three
 * password fields and checks that each is filled and that the new and confirmation entries match.
 * It then posts the old and new password, with the session id, to the editPassword endpoint. The
 * reply arrives in OnHttpTaskComplete, which shows a failure or success toast and closes the
 * screen on success, while onStop cancels the latest handler.
 */
package com.cytalia.estate.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.StringUtil;

public class PassWordModifyActivity extends BaseActivity implements
		OnHttpTaskExecuteListener {

	EditText oldKey, newKey, secondKey;
	Button login;
	Button back;
	HttpTaskHandler httpHandler;
	UrlGenerator urlGenerator;
	LayoutInflater inflater;
	/**
	 * These hold the values read by the most recent click and stay empty until the first click.
	 */
	String oldPassword = "", newPassword = "", confirmPassword = "";
	SessionManager sessionManager;

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			oldPassword = oldKey.getText().toString();
			newPassword = newKey.getText().toString();
			confirmPassword = secondKey.getText().toString();
			// Only the first empty field is reported, checked in order: current, new, then
			// confirm. For example, with the current password filled and both others empty, only
			// the new-password prompt appears.
			if (StringUtil.isNull(oldPassword) || StringUtil.isNull(newPassword)
					|| StringUtil.isNull(confirmPassword)) {
				if (StringUtil.isNull(oldPassword)) {
					Toast.makeText(PassWordModifyActivity.this, "请输入当前密码",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isNull(newPassword)) {
					Toast.makeText(PassWordModifyActivity.this, "请输入新密码",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PassWordModifyActivity.this, "请输入确认密码",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// This is an exact string comparison, so a trailing space counts as a mismatch,
				// and nothing is sent when the two differ.
				if (newPassword.equals(confirmPassword)) {
					urlGenerator = new UrlGenerator("editPassword");
					urlGenerator.setParameter("session_id", sessionManager.getUserInfo().getSessionId());
					urlGenerator.setParameter("old_password", oldPassword);
					urlGenerator.setParameter("new_password", newPassword);
					// A fresh handler is built for each submit and replaces the field, so onStop
					// cancels this one rather than the one made in onCreate.
					httpHandler = new HttpTaskHandler(PassWordModifyActivity.this);
					httpHandler.setHttpMethod("post");
					httpHandler.execute(urlGenerator);
				} else {
					Toast.makeText(PassWordModifyActivity.this, "两次密码输入不一致",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		inflater = LayoutInflater.from(this);
		super.setUpActionBar("个人中心  修改密码");
		oldKey = (EditText) this.findViewById(R.id.current_key);
		newKey = (EditText) this.findViewById(R.id.new_key);
		secondKey = (EditText) this.findViewById(R.id.new_key_second);
		httpHandler = new HttpTaskHandler(this);
		sessionManager = SessionManager.getInstance(this);
		login = (Button) this.findViewById(R.id.login_btn);
		login.setOnClickListener(click);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Only the literal body "false" counts as failure; any other body is treated as success
		// and finishes the activity.
		if ("false".equals(httpTaskResult.getHttpResult())) {
			Toast.makeText(PassWordModifyActivity.this, "密码修改失败",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(PassWordModifyActivity.this, "密码修改成功",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The field is set in onCreate, so there is always a handler here, even if no request was
		// ever started with it.
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
	}
}
