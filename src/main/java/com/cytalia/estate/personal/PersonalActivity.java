/*
 * Shows the personal centre, whose layout depends on whether SessionManager reports a login.
 * onResume rebuilds the screen on every return. For a logged-in user it fills the name, company,
 * avatar and cached figures, then requests getCustomerCount, whose JSON reply in
 * OnHttpTaskComplete overwrites the customer, sales and lead figures. For a guest it shows only
 * the local favourite and reservation counts from MyDatabase. One shared click listener routes
 * each row to its screen or to confirm dialogs for logout and cache clearing, and ClearWork runs
 * the clearing off the UI thread.
 */
package com.cytalia.estate.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cytalia.estate.R;
import com.cytalia.estate.bean.User;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity implements
		OnHttpTaskExecuteListener {
	/**
	 * Log tag shared by every Log.i call in this class.
	 */
	private static final String tag = "PersonalActivity";

	HttpTaskHandler httpHandler;
	MyDatabase db;
	SessionManager sessionManager;

	/**
	 * onResume switches the visibility of most of these rows by login state; labelFavor and
	 * labelResetCache are never hidden here.
	 */
	RelativeLayout personalProperty;
	RelativeLayout labelResults;
	RelativeLayout labelCustomer;
	RelativeLayout labelFavor;
	RelativeLayout labelAppointment;
	RelativeLayout labelResetCache;
	RelativeLayout labelPassword;
	RelativeLayout label_qiangkedan;

	TextView userName;
	TextView userCompany;
	TextView resultInfo;
	TextView customerInfo;
	TextView favorInfo;
	TextView clearTxt;
	TextView reserveTxt;
	TextView qiangke_info;

	ImageView avatar;

	Button logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		initView();
		// Both are first read in onResume, which the framework calls after onCreate returns, so
		// the listeners wired in initView can use them.
		sessionManager = SessionManager.getInstance(getApplicationContext());
		db = new MyDatabase(this);

	}

	/**
	 * Looks up every view and registers the one shared clickListener on the logout button and all
	 * eight rows. It must run after setContentView, or each lookup finds nothing.
	 */
	private void initView() {
		personalProperty = (RelativeLayout) findViewById(R.id.personal_property);
		labelResults = (RelativeLayout) findViewById(R.id.label_results);
		labelCustomer = (RelativeLayout) findViewById(R.id.label_customer);
		labelFavor = (RelativeLayout) findViewById(R.id.label_favor);
		labelAppointment = (RelativeLayout) findViewById(R.id.label_appointment);
		labelResetCache = (RelativeLayout) findViewById(R.id.label_reset_cache);
		labelPassword = (RelativeLayout) findViewById(R.id.label_password);
		label_qiangkedan = (RelativeLayout) findViewById(R.id.label_qiangkedan);

		userName = (TextView) findViewById(R.id.user_name);
		userCompany = (TextView) findViewById(R.id.user_company);
		logout = (Button) findViewById(R.id.log_out);
		resultInfo = (TextView) findViewById(R.id.result_info);
		customerInfo = (TextView) findViewById(R.id.customer_info);
		favorInfo = (TextView) findViewById(R.id.favor_info);
		avatar = (ImageView) findViewById(R.id.user_avatar);
		clearTxt = (TextView) findViewById(R.id.clear_label);
		reserveTxt = (TextView) findViewById(R.id.reservation_txt);
		qiangke_info = (TextView) findViewById(R.id.qiangke_info);
		logout.setOnClickListener(clickListener);
		labelResults.setOnClickListener(clickListener);
		labelResetCache.setOnClickListener(clickListener);
		labelCustomer.setOnClickListener(clickListener);
		labelFavor.setOnClickListener(clickListener);
		labelAppointment.setOnClickListener(clickListener);
		labelPassword.setOnClickListener(clickListener);
		personalProperty.setOnClickListener(clickListener);
		label_qiangkedan.setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so returning from LoginActivity after a successful login
		// switches to the logged-in layout without recreating the activity.
		if (sessionManager.isLogin()) {
			// The header opens login only for guests, and the click handler checks isLogin again
			// before starting LoginActivity.
			personalProperty.setClickable(false);
			labelAppointment.setVisibility(View.GONE);
			logout.setVisibility(View.VISIBLE);
			labelResults.setVisibility(View.VISIBLE);
			labelCustomer.setVisibility(View.VISIBLE);
			labelPassword.setVisibility(View.VISIBLE);
			label_qiangkedan.setVisibility(View.VISIBLE);
			User user = sessionManager.getUserInfo();
			userName.setText(user.getUserName());
			userCompany.setText(user.getUserCompany());
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.images_people)// 获取图片失败时显示的图片
					.showImageForEmptyUri(R.drawable.images_people).build();
			ViewGroup.LayoutParams params = avatar.getLayoutParams();
			params.width = (int) Utils.convertDpToPixel(70.0F,
					PersonalActivity.this);
			// The cast binds before * 8 / 7, so the height is 8/7 of the truncated pixel width. At
			// density 2.0, for example, the width is 140px and the height is 140*8/7 = 160px.
			params.height = (int) Utils.convertDpToPixel(70.0F,
					PersonalActivity.this) * 8 / 7;
			avatar.setLayoutParams(params);
			Log.i(tag, user.getUserAvatar());
			// The stored avatar is a path appended to a fixed host, and the options fall back to
			// the default person image if loading fails.
			ImageLoader
					.getInstance()
					.displayImage(
							"http://www.property.example" + user.getUserAvatar(),
							avatar, options);
			// These figures come from the cached User and are replaced once the getCustomerCount
			// reply is parsed.
			String htmlTxtResult = "<font color='#9D9D9D'>总销售额</font>"
					+ "<font color='#00947C'>" + user.getPayments() + "万</font>";
			resultInfo.setText(Html.fromHtml(htmlTxtResult));

			// 添加用户客户数
			htmlTxtResult = "<font color='#00947C'>" + user.getCustomerCount()
					+ "</font>" + "<font color='#9D9D9D'>个客户</font>";
			customerInfo.setText(Html.fromHtml(htmlTxtResult));

			// The favourite count is read from the local Collection table, not from the server.
			htmlTxtResult = "<font color='#00947C'>" + db.getRowCount("Collection")
					+ "</font>" + "<font color='#9D9D9D'>个收藏</font>";
			favorInfo.setText(Html.fromHtml(htmlTxtResult));

			UrlGenerator url = new UrlGenerator("getCustomerCount");
			url.setParameter("session_id", sessionManager.getUserInfo()
					.getSessionId());
			// Only this branch sends a request, so for a guest who has never logged in httpHandler
			// stays null, which the check in onStop allows for.
			httpHandler = new HttpTaskHandler(PersonalActivity.this);
			httpHandler.execute(url);
		} else {
			personalProperty.setClickable(true);
			logout.setVisibility(View.GONE);
			labelResults.setVisibility(View.GONE);
			labelCustomer.setVisibility(View.GONE);
			labelPassword.setVisibility(View.GONE);
			label_qiangkedan.setVisibility(View.GONE);
			avatar.setImageResource(R.drawable.images_people);
			String htmlTxtFavor = "<font color='#00947C'>" + db.getRowCount("Collection") + "</font>"
					+ "<font color='#9D9D9D'>个收藏</font>";
			favorInfo.setText(Html.fromHtml(htmlTxtFavor));
			String htmlTxtReserve = "<font color='#00947C'>" + db.getRowCount("ReservationsOrder") + "</font>"
					+ "<font color='#9D9D9D'>个预约</font>";
			reserveTxt.setText(Html.fromHtml(htmlTxtReserve));
			// Guests see the appointment row with the local reservation count instead of the
			// sales, customer, password and lead rows.
			labelAppointment.setVisibility(View.VISIBLE);
			userName.setText("未登录");
			userCompany.setText("点击登录\n仅限房产经纪人登录");
		}
		// This pairs with onPageEnd in onPause, so each visit is timed under the same page name.
		StatService.onPageStart(this, "个人中心");
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		// Shared by the navigation cases below, and each branch assigns it before use.
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.log_out:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PersonalActivity.this);
				builder.setMessage("是否登出?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Nothing on this screen is changed in this handler after
										// logoutUser returns.
										sessionManager.logoutUser();
									}
								}).setNegativeButton("取消", null);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			case R.id.label_results:
				intent = new Intent(PersonalActivity.this,MyResultsActivity.class);
				startActivity(intent);
				break;
			case R.id.label_customer:
				intent = new Intent(PersonalActivity.this,MyCustomerNewActivity.class);
				startActivity(intent);
				break;
			case R.id.label_favor:
				intent = new Intent(PersonalActivity.this,MyCollectionActivity.class);
				startActivity(intent);
				break;
			case R.id.label_appointment:
				intent = new Intent(PersonalActivity.this,MyReservationActivity.class);
				startActivity(intent);
				break;
			case R.id.personal_property:
				// Only guests are sent to login; for a logged-in user this click does nothing.
				if(!sessionManager.isLogin()){
					intent = new Intent(PersonalActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.label_reset_cache:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						PersonalActivity.this);
				builder1.setMessage("是否清除?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The "clearing" label and the disabled row are restored
										// in ClearWork.onPostExecute, so the row cannot start a
										// second clear while one is running.
										new ClearWork().execute();
										clearTxt.setText("清除中...");
										labelResetCache.setEnabled(false);
									}
								}).setNegativeButton("取消", null);
				AlertDialog dialog1 = builder1.create();
				dialog1.show();

				break;
			case R.id.label_password:
				intent = new Intent(PersonalActivity.this,PassWordModifyActivity.class);
				startActivity(intent);
				break;
			case R.id.label_qiangkedan:
				startActivity(new Intent(PersonalActivity.this,QiangkedanActivity.class));
				break;
			}
		}
	};

	/**
	 * Deletes all local database rows and the image loader's disk cache on a background thread. It
	 * then, on the UI thread, resets the cache row and re-reads the favourite and reservation
	 * counts from the database.
	 */
	class ClearWork extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			db.deleteAll();
			ImageLoader.getInstance().clearDiskCache();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			clearTxt.setText("清除离线缓存");
			labelResetCache.setEnabled(true);
			String htmlTxtFavor = "<font color='#00947C'>" + db.getRowCount("Collection") + "</font>"
					+ "<font color='#9D9D9D'>个收藏</font>";
			favorInfo.setText(Html.fromHtml(htmlTxtFavor));
			String htmlTxtReserve = "<font color='#00947C'>" + db.getRowCount("ReservationsOrder") + "</font>"
					+ "<font color='#9D9D9D'>个预约</font>";
			reserveTxt.setText(Html.fromHtml(htmlTxtReserve));
			Toast.makeText(PersonalActivity.this, "清除缓存成功!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Cancels the latest getCustomerCount request, if one was ever started.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "个人中心");
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		Log.i(tag, httpTaskResult.getHttpResult());
		if (!(httpTaskResult.getHttpResult().equals("false"))) {
			try {
				// 将JSON转化为对象
				JSONObject json = new JSONObject(
						httpTaskResult.getHttpResult());
				Log.i(tag, json.getInt("customer_count") + "");
				String htmlTxtCustomer = "<font color='#00947C'>"
						+ json.getInt("customer_count") + "</font>"
						+ "<font color='#9D9D9D'>个客户</font>";
				customerInfo.setText(Html.fromHtml(htmlTxtCustomer));
				String htmlTxtResult = "<font color='#9D9D9D'>总销售额</font>"
						+ "<font color='#00947C'>" + json.getString("dividend_value") + "万</font>";
				resultInfo.setText(Html.fromHtml(htmlTxtResult));
				// Shows the new-lead count and the successful-grab count side by side, separated
				// by the spaces inside the grey span.
				String htmlTxtQiangke = "<font color='#00947C'>"+json.getString("new_telcustomer_count")+"</font>"+"<font color='#9D9D9D'>人新增       </font>"
				+"<font color='#00947C'>"+json.getString("catch_customer_success")+"</font>"+"<font color='#9D9D9D'>人抢客成功</font>";
				qiangke_info.setText(Html.fromHtml(htmlTxtQiangke));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back is consumed here; other keys get the default handling. A back press opens the exit
	 * dialog only on its first event; repeats from a held key are ignored.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialog();
		}
		// Because back is always consumed, the key never finishes this activity; leaving this way
		// goes only through the dialog's confirm button.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the exit confirmation. Confirm kills the app's own process outright instead of
	 * finishing activities, so callbacks such as onPause and onStop do not run afterwards.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
}
