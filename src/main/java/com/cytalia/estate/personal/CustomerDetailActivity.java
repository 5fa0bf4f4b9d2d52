/*
 * Shows one customer's details and histories, and lets the user edit the phone, remark, ID number
 * and address in place. The launching intent passes "customer_info" as an underscore-separated
 * string: field 0 is the name, field 1 the customer id and field 6 the payment count. Each
 * onResume posts a customerDetail request. An edit button enables one field, and the keyboard's
 * send or enter action posts that field's change. Every reply comes back to OnHttpTaskComplete,
 * which branches on the request method; the detail reply fills the fields and builds three
 * adapters that the radio group swaps into a single ListView.
 */
package com.cytalia.estate.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.MaxLengthWatcher;
import com.cytalia.estate.bean.AppointmentHistory;
import com.cytalia.estate.bean.SalesDetail;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.ContextUtil;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情
 */
public class CustomerDetailActivity extends BaseActivity implements OnHttpTaskExecuteListener {

	ListView listView;
	RadioGroup switchBtn;
	TextView customerName, customerDetail;
	EditText call, remark, userID, address;
	ImageButton editCall, callPhone, editRemark, editUserId, editAddress;
	Button appointBtn, groupBuy;
	/**
	 * The three adapters stay null until the first customerDetail reply arrives, so the radio
	 * listener checks each one before setting it.
	 */
	AppointHistoryAdapter aAdapter;
	GroupBuyHistoryAdapter gAdapter;
	MyResultsListAdapter sAdapter;
	List<AppointmentHistory> aList;
	List<SalesDetail> sList;
	JSONArray gArray;
	LinearLayout layoutBtn;
	HttpTaskHandler httpHandler;
	RelativeLayout layoutInfo;
	CheckBox toggleBtn;

	private String customerId;
	String message;
	UrlGenerator urlGenerator;
	InputMethodManager imm;
	private static final String tag = "CustomerDetailActivity";

	SessionManager session = ContextUtil.session;
	/**
	 * Set only from a non-empty idnumber in the detail reply. While it is null, the group-buy
	 * button asks for an ID number instead of opening the group-buy screen.
	 */
	String idNumber = null;
	/**
	 * Result of the last editCustomerIdnumber reply. It is combined with isClickGroupbuy to decide
	 * whether the group-buy screen opens after that reply.
	 */
	boolean isSuccess = true;
	/**
	 * True only while an ID edit was started from the group-buy button. The edit-ID button clears
	 * it, so a successful edit made there does not open the group-buy screen.
	 */
	boolean isClickGroupbuy = false;
	boolean keyBoardShow = true;
	Button viewRelative, btn_view_bangding;
	boolean infoExpanded = false;
	TextView tv_warning_name, btn_view_warning;
	boolean isWarning = false;

	/**
	 * Switches the shared ListView between appointment, group-buy and payment history. Before the
	 * detail reply has built the adapters, a tab change leaves the list as it was.
	 */
	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.appoint_history:
				if (aAdapter != null) {
					listView.setAdapter(aAdapter);
				}
				break;
			case R.id.group_buy_history:
				if (gAdapter != null) {
					listView.setAdapter(gAdapter);
				}
				break;
			case R.id.payment_history:
				if (sAdapter != null) {
					listView.setAdapter(sAdapter);
				}
				break;
			default:
				break;
			}
		}
	};

	CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// infoExpanded remembers the expansion state so the detail response does not show the
			// warning row over the expanded info panel.
			layoutInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			// The warning row is toggled only once the detail reply has reported a non-zero
			// warning count.
			if (isWarning) {
				tv_warning_name.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				btn_view_warning.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
			infoExpanded = isChecked;
		}
	};

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All four editable fields are disabled first, so at most one field is editable after
			// any click.
			call.setEnabled(false);
			remark.setEnabled(false);
			userID.setEnabled(false);
			address.setEnabled(false);
			switch (v.getId()) {
			case R.id.edit_phone:
				call.setEnabled(true);
				// Puts the cursor at the end of the existing text before the keyboard opens.
				call.setSelection(call.getText().toString().length());
				call.requestFocus();
				imm.showSoftInput(call, 0);
				break;
			case R.id.call_phone:
				// Asks for confirmation first, because ACTION_CALL starts the call directly rather
				// than opening the dialer.
				AlertDialog.Builder builder = new AlertDialog.Builder(CustomerDetailActivity.this);
				builder.setMessage("是否拨打电话：" + call.getText())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Uri uri = Uri.parse("tel:" + call.getText());
								Intent doCall = new Intent(Intent.ACTION_CALL, uri);
								startActivity(doCall);
							}
						}).setNegativeButton("取消", null);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			case R.id.edit_remark:
				remark.setEnabled(true);
				remark.setSelection(remark.getText().toString().length());
				remark.requestFocus();
				imm.showSoftInput(remark, 0);
				break;
			case R.id.appointment_btn:
				Intent intent = new Intent(CustomerDetailActivity.this, AddRevervationActivity.class);
				intent.putExtra("CustomerName", customerName.getText().toString());
				intent.putExtra("CustomerId", customerId);
				startActivity(intent);
				break;
			case R.id.group_buy_btn:
				// Marks the ID edit as coming from group buy, so a successful editCustomerIdnumber
				// reply opens the group-buy screen.
				isClickGroupbuy = true;
				// The pattern accepts exactly 15 digits, exactly 18 digits, or 17 digits followed
				// by a digit, X or x. For example, 17 digits plus "X" passes, while 16 digits
				// fails and opens the input dialog.
				if (idNumber == null
						|| !idNumber.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
					Toast.makeText(getApplicationContext(), "报团用户必须提交正确的身份证号码，请填写",
							Toast.LENGTH_SHORT).show();
					final EditText text = new EditText(getApplicationContext());
					text.setTextColor(Color.BLACK);
					new AlertDialog.Builder(CustomerDetailActivity.this).setTitle("请填写正确的身份证号码：")
							.setIcon(android.R.drawable.ic_dialog_info).setView(text)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Posts the ID through the same request path as the inline
									// editor. The reply is handled in the editCustomerIdnumber
									// branch, which may then open the group-buy screen.
									urlGenerator = new UrlGenerator("editCustomerIdnumber");
									if (StringUtil.isNull(text.getText().toString())) {
										Toast.makeText(CustomerDetailActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
									}
									if (!text.getText().toString().matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
										Toast.makeText(CustomerDetailActivity.this, "身份证号格式不正确", Toast.LENGTH_SHORT).show();
									} else {
										urlGenerator.setParameter("session_id", session.getUserInfo().getSessionId());
										urlGenerator.setParameter("customer_id", message.split("_")[1]);
										urlGenerator.setParameter("idnumber", text.getText().toString());
										httpHandler = new HttpTaskHandler(CustomerDetailActivity.this);
										httpHandler.setHttpMethod("post");
										httpHandler.execute(urlGenerator);
									}
								}
							}).show();
				} else {
					// A valid ID number is already known, so the group-buy screen opens directly
					// with from set to add_group_buy.
					Intent groupBuyIntent = new Intent(CustomerDetailActivity.this,
							AddRevervationActivity.class);
					groupBuyIntent.putExtra("CustomerId", customerId);
					groupBuyIntent.putExtra("from", "add_group_buy");
					startActivity(groupBuyIntent);
				}
				break;
			case R.id.edit_user_id:
				// Clears the group-buy mark so that an ID saved from this field shows only the
				// result toast.
				isClickGroupbuy = false;
				userID.setEnabled(true);
				userID.requestFocus();
				userID.setSelection(userID.getText().toString().length());
				imm.showSoftInput(userID, 0);
				break;
			case R.id.edit_address:
				address.setEnabled(true);
				address.requestFocus();
				address.setSelection(address.getText().toString().length());
				imm.showSoftInput(address, 0);
				break;
			case R.id.btn_view_relative:
				Intent intent_relative = new Intent(CustomerDetailActivity.this, RelativeInfoActivity.class);
				intent_relative.putExtra("customer_id", customerId);
				intent_relative.putExtra("from", "CustomerDetailActivity");
				startActivity(intent_relative);
				break;
			// The warning button and the binding button both open BangDingInfo with the same
			// customer_id extra.
			case R.id.btn_view_warning:
				Intent intent_views = new Intent(CustomerDetailActivity.this, BangDingInfo.class);
				intent_views.putExtra("customer_id", customerId);
				startActivity(intent_views);
				break;
			case R.id.btn_view_bangding:
				Intent intent_view = new Intent(CustomerDetailActivity.this, BangDingInfo.class);
				intent_view.putExtra("customer_id", customerId);
				startActivity(intent_view);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Submits the enabled field when the keyboard's send action fires or enter is pressed.
	 * Returning true after a validation toast consumes the event without sending anything.
	 */
	TextView.OnEditorActionListener actionListen = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// An IME action arrives with a null event, so a null event passes both checks. With a
			// real key event, only key-down counts, which stops enter from submitting twice on
			// key-down and key-up.
			if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					&& ((actionId == EditorInfo.IME_ACTION_SEND) || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// Matches a single quote or a backslash. The remark and address are rejected if
				// either character appears anywhere in the text.
				Pattern pattern = Pattern.compile("'|\\\\");
				switch (v.getId()) {
				case R.id.call:
					urlGenerator = new UrlGenerator("editPhone");
					if (StringUtil.isNull(call.getText().toString())) {
						Toast.makeText(CustomerDetailActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
						return true;
					} else {
						urlGenerator.setParameter("customer_phone", call.getText().toString());
						imm.hideSoftInputFromWindow(call.getWindowToken(), 0);
					}
					break;
				case R.id.remark:
					if (StringUtil.isNull(remark.getText().toString())) {
						Toast.makeText(CustomerDetailActivity.this, "备注不能为空", Toast.LENGTH_SHORT).show();
						return true;
					} else {
						Matcher matcher = pattern.matcher(remark.getText().toString());
						if (matcher.find()) {
							Toast.makeText(CustomerDetailActivity.this, "备注不能包含单引号获反斜杠", Toast.LENGTH_SHORT).show();
							return true;
						}
						// The request object is created only after validation passes. Each early
						// return above leaves urlGenerator untouched.
						urlGenerator = new UrlGenerator("addUserRemark");
						urlGenerator.setParameter("remark_user", remark.getText().toString());
						imm.hideSoftInputFromWindow(remark.getWindowToken(), 0);
					}
					break;
				case R.id.address:
					urlGenerator = new UrlGenerator("editCustomerAddress");
					if (StringUtil.isNull(address.getText().toString())) {
						Toast.makeText(CustomerDetailActivity.this, "地址信息不能为空", Toast.LENGTH_SHORT).show();
						return true;
					} else {
						Matcher matcher = pattern.matcher(address.getText().toString());
						if (matcher.find()) {
							Toast.makeText(CustomerDetailActivity.this, "地址信息不能包含单引号获反斜杠", Toast.LENGTH_SHORT).show();
							return true;
						}
						urlGenerator.setParameter("address", address.getText().toString());
						imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
					}
					break;
				case R.id.user_id:
					urlGenerator = new UrlGenerator("editCustomerIdnumber");
					if (StringUtil.isNull(userID.getText().toString())) {
						Toast.makeText(CustomerDetailActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
						return true;
					} else if (!userID.getText().toString().matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
						Toast.makeText(CustomerDetailActivity.this, "身份证号格式不正确", Toast.LENGTH_SHORT).show();
						return true;
					} else {
						urlGenerator.setParameter("idnumber", userID.getText().toString());
						imm.hideSoftInputFromWindow(userID.getWindowToken(), 0);
					}
					break;

				default:
					break;
				}
				// Shared tail for every field: it adds the session and the customer id from field
				// 1 of the intent string, then posts the request. The reply arrives in
				// OnHttpTaskComplete under the method named above.
				urlGenerator.setParameter("session_id", session.getUserInfo().getSessionId());
				urlGenerator.setParameter("customer_id", message.split("_")[1]);
				Log.i("CustomerDetailActivity", urlGenerator.getMethod());
				httpHandler = new HttpTaskHandler(CustomerDetailActivity.this);
				httpHandler.setHttpMethod("post");
				httpHandler.execute(urlGenerator);
				keyBoardShow = false;
				return true; // the listener has consumed the event
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		// When the soft keyboard resizes the window, the root view becomes shorter than its
		// top-level root. A difference above 400 pixels hides the bottom buttons, and anything
		// smaller shows them again.
		final View activityRootView = findViewById(R.id.customer_detail_root);
		// Hide the buttons while the soft keyboard takes up part of the screen
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView().getHeight()
								- activityRootView.getHeight();
						if (heightDiff > 400) {
							layoutBtn.setVisibility(View.GONE);
						} else {
							layoutBtn.setVisibility(View.VISIBLE);
						}
					}
				});
		// The views must be bound before any listener or reply handler touches them.
		init();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Field 0 of the underscore-separated string becomes both the action bar title and the
		// name label. If that field is empty, both get an empty string.
		message = getIntent().getStringExtra("customer_info");
		if (!StringUtil.isNull(message)) {
			super.setUpActionBar(StringUtil.isNull(message.split("_")[0]) ? "" : message.split("_")[0]);
			customerName.setText(StringUtil.isNull(message.split("_")[0])
					? ""
					: message.split("_")[0]);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new handler and customerDetail request are made on every resume, so the data reloads
		// after returning from the reservation, relative or binding screens.
		httpHandler = new HttpTaskHandler(this);
		urlGenerator = new UrlGenerator("customerDetail");
		urlGenerator.setParameter("session_id",
				session.getUserInfo().getSessionId());
		urlGenerator.setParameter("customer_id", message.split("_")[1]);
		// customerId is set here, and the click handlers read it when opening other screens.
		customerId = message.split("_")[1];
		Log.i(tag, message.split("_")[1]);
		httpHandler.execute(urlGenerator);
		// Puts the radio group back on the appointment tab, matching the appointment adapter that
		// the detail reply installs.
		switchBtn.check(R.id.appoint_history);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels only the most recent request, because httpHandler is replaced each time a
		// request is sent.
		if (httpHandler != null)
			httpHandler.cancel(true);
	}

	private void init() {
		listView = (ListView) findViewById(R.id.detail_list);
		switchBtn = (RadioGroup) findViewById(R.id.group1);
		customerName = (TextView) findViewById(R.id.customer_name);
		customerDetail = (TextView) findViewById(R.id.customer_detail);
		call = (EditText) findViewById(R.id.call);
		remark = (EditText) findViewById(R.id.remark);
		// The remark is passed to MaxLengthWatcher together with the limit 70.
		remark.addTextChangedListener(new MaxLengthWatcher(CustomerDetailActivity.this, 70, remark));
		layoutBtn = (LinearLayout) findViewById(R.id.layout_btn);
		viewRelative = (Button) findViewById(R.id.btn_view_relative);
		btn_view_bangding = (Button) findViewById(R.id.btn_view_bangding);
		tv_warning_name = (TextView) findViewById(R.id.tv_warning_name);
		btn_view_warning = (TextView) findViewById(R.id.btn_view_warning);
		viewRelative.setOnClickListener(click);
		btn_view_bangding.setOnClickListener(click);
		btn_view_warning.setOnClickListener(click);
		// The phone and remark start read-only. The ID and address fields keep their layout state
		// until the first click disables all four.
		call.setEnabled(false);
		remark.setEnabled(false);
		editCall = (ImageButton) findViewById(R.id.edit_phone);
		callPhone = (ImageButton) findViewById(R.id.call_phone);
		editRemark = (ImageButton) findViewById(R.id.edit_remark);
		appointBtn = (Button) findViewById(R.id.appointment_btn);
		editUserId = (ImageButton) findViewById(R.id.edit_user_id);
		editAddress = (ImageButton) findViewById(R.id.edit_address);
		groupBuy = (Button) findViewById(R.id.group_buy_btn);
		userID = (EditText) findViewById(R.id.user_id);
		address = (EditText) findViewById(R.id.address);

		toggleBtn = (CheckBox) findViewById(R.id.toggle_buttn);
		layoutInfo = (RelativeLayout) findViewById(R.id.layout_info);

		toggleBtn.setOnCheckedChangeListener(onCheck);
		switchBtn.setOnCheckedChangeListener(checkListener);
		editCall.setOnClickListener(click);
		callPhone.setOnClickListener(click);
		editRemark.setOnClickListener(click);
		appointBtn.setOnClickListener(click);
		groupBuy.setOnClickListener(click);
		editUserId.setOnClickListener(click);
		editAddress.setOnClickListener(click);

		call.setOnEditorActionListener(actionListen);
		remark.setOnEditorActionListener(actionListen);
		userID.setOnEditorActionListener(actionListen);
		address.setOnEditorActionListener(actionListen);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Responses are matched by the method of the request they answer. customerDetail and any
		// other method fall to the last branch.
		if ("editPhone".equals(httpTaskResult.getMethod())) {
			// Starts as the failure text, so a reply that cannot be parsed still shows a failure
			// toast.
			String result = "失败";
			try {
				JSONObject json = new JSONObject(httpTaskResult.getHttpResult());
				if (json.getInt("edit_status") == 1) {
					result = "成功";
				} else {
					result = "失败";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "修改手机号" + result, Toast.LENGTH_SHORT).show();
		} else if ("addUserRemark".equals(httpTaskResult.getMethod())) {
			String result = "失败";
			try {
				JSONObject json = new JSONObject(httpTaskResult.getHttpResult());
				if (json.getInt("add_status") == 1) {
					result = "成功";
				} else {
					result = "失败";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "修改用户备注" + result, Toast.LENGTH_SHORT).show();
		} else if ("editCustomerIdnumber".equals(httpTaskResult.getMethod())) {
			String result = "失败";
			try {
				JSONObject json = new JSONObject(httpTaskResult.getHttpResult());
				if (json.getInt("edit_status") == 1) {
					result = "成功";
				} else {
					result = "失败";
				}
				// Parsing the same key again decides whether the group buy screen may open. A reply
				// that cannot be parsed counts as a failure.
				isSuccess = json.getInt("edit_status") == 1;
			} catch (JSONException e) {
				e.printStackTrace();
				isSuccess = false;
			}
			Toast.makeText(this, "修改用户身份证号" + result, Toast.LENGTH_SHORT).show();
			// Both flags are plain booleans, so the non-short-circuit & gives the same result as
			// &&. The screen opens only when the edit succeeded and it was started from group buy.
			if (isSuccess & isClickGroupbuy) {
				Intent groupBuyIntent = new Intent(CustomerDetailActivity.this,
						AddRevervationActivity.class);
				groupBuyIntent.putExtra("CustomerId", customerId);
				groupBuyIntent.putExtra("from", "add_group_buy");
				startActivity(groupBuyIntent);
			}
		} else if ("editCustomerAddress".equals(httpTaskResult.getMethod())) {
			String result = "失败";
			try {
				JSONObject json = new JSONObject(httpTaskResult.getHttpResult());
				if (json.getInt("edit_status") == 1) {
					result = "成功";
				} else {
					result = "失败";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "修改用户地址" + result, Toast.LENGTH_SHORT).show();
		} else {
			// Each detail reply builds fresh lists, so repeated resumes do not add duplicate rows.
			sList = new ArrayList<>();
			aList = new ArrayList<>();

			try {
				JSONObject jsonObject = new JSONObject(httpTaskResult
                        .getHttpResult());
				// Empty values in the reply do not overwrite what a field already shows. A missing
				// key throws JSONException and skips the rest of the parsing.
				if (!StringUtil.isNull(jsonObject.getString("customer_cellphone")))
					call.setText(jsonObject.getString("customer_cellphone"));
				if (!StringUtil.isNull(jsonObject.getString("user_remark")))
					remark.setText(jsonObject.getString("user_remark"));
				// idNumber changes only when the reply carries a non-empty ID number, so the
				// group-buy check uses the last known value.
				if (!StringUtil.isNull(jsonObject.getString("idnumber"))) {
					userID.setText(jsonObject.getString("idnumber"));
					idNumber = jsonObject.getString("idnumber");
				}
				if (!StringUtil.isNull(jsonObject.getString("address")))
					address.setText(jsonObject.getString("address"));
				tv_warning_name.setText(jsonObject.getString("warning_building_name"));
				// A count that is empty or "0" leaves the warning hidden. A count of "3" gives
				// both warning buttons the label 过期提醒(3) and turns the binding button red.
				if (!StringUtil.isNull(jsonObject.getString("warning_building_count"))
						&& !jsonObject.getString("warning_building_count").equals("0")) {
					isWarning = true;
					// While the info panel is expanded the warning row stays hidden; its label is set
					// either way, for when the panel collapses.
					btn_view_warning.setText("过期提醒(" + jsonObject.getString("warning_building_count")
							+ ")");
					if (!infoExpanded) {
						tv_warning_name.setVisibility(View.VISIBLE);
						btn_view_warning.setVisibility(View.VISIBLE);
					}
					btn_view_bangding.setBackgroundResource(R.drawable.btn_waring);
					btn_view_bangding
							.setText("过期提醒(" + jsonObject.getString("warning_building_count") + ")");
					btn_view_bangding.setTextColor(getResources().getColor(R.color.red));
					btn_view_bangding.setPadding(40, 10, 40, 10);
				}
				JSONArray jsonArray = jsonObject
						.getJSONArray("reservation_items");
				Log.i(tag, jsonObject.getString("customer_cellphone"));
				JSONArray salesArray = jsonObject.getJSONArray("clich_items");
				Log.i(tag, jsonObject.getString("user_remark"));
				// Each count goes through StringUtil.setTextGreenColor and the result is shown
				// through Html.fromHtml. For reserver_count "2", an empty arrival_count and a
				// field 6 of "1", the line reads 2次预约0次到店1次付费, with empty counts shown as 0.
				String summary = StringUtil
						.setTextGreenColor(StringUtil.isNull(jsonObject
								.getString("reserver_count")) ? "0" : jsonObject
								.getString("reserver_count"))
						+ "次预约"
						+ StringUtil.setTextGreenColor(StringUtil.isNull(jsonObject
								.getString("arrival_count")) ? "0" : jsonObject
								.getString("arrival_count")) + "次到店"
						+ StringUtil.setTextGreenColor(StringUtil.isNull(message.split("_")[6]) ? "0"
								: message.split("_")[6]) + "次付费";
				customerDetail.setText(Html.fromHtml(summary));
				// Each reservation item must have all four keys. Otherwise the JSONException ends
				// the parsing before any adapter is built.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject reservationItem = jsonArray.getJSONObject(i);
					AppointmentHistory appointment = new AppointmentHistory();
					appointment.setAppointTime(reservationItem
							.getString("appoint_time"));
					appointment.setArrivalStatus(reservationItem
							.getString("arrival_status"));
					appointment.setStatus(reservationItem.getString("status"));
					appointment.setBuildingName(reservationItem
							.getString("building_name"));
					aList.add(appointment);
				}
				for (int i = 0; i < salesArray.length(); i++) {
					JSONObject clicheItem = salesArray.getJSONObject(i);
					SalesDetail s = new SalesDetail();
					s.setBuildingName(clicheItem.getString("building_name"));
					s.setSalesAmount(clicheItem.getString("sales_amount"));
					// sales_count is read as an int, while the other sales fields are read as
					// strings.
					s.setSalesCount(clicheItem.getInt("sales_count"));
					s.setSalesDate(clicheItem.getString("sales_date"));
					sList.add(s);
				}

				// The adapters are built only after both loops succeed, so a parse failure leaves
				// the previous adapters in place.
				aAdapter = new AppointHistoryAdapter(this,
						R.layout.appointment_history_list_item, aList);
				sAdapter = new MyResultsListAdapter(this,
						R.layout.sales_amount_list_item, sList);
				gArray = jsonObject.getJSONArray("group_items");
				gAdapter = new GroupBuyHistoryAdapter(this,
						R.layout.group_buy_history_item, gArray);
				aAdapter.setCustomerId(message.split("_")[1]);
				// Always shows the appointment history after a detail reply, whichever tab was
				// selected before.
				listView.setAdapter(aAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
