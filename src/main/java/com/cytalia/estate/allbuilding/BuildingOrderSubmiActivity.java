/*
 * Lets a user book a viewing at a building's show room and sends the booking to the server.
 * onCreate copies the building and show-room details from the launching intent into a Reservations
 * object and seeds the appointment date and time from the current clock. init then shows either
 * the logged-in form or the guest form. One click listener opens the firm chooser, the
 * add-customer screen, the customer-list request, the date and time pickers and the submit step,
 * and onActivityResult takes back the chosen firm or the new customer. Each server request uses a
 * fresh HttpTaskHandler, and OnHttpTaskComplete tells the replies apart by the ending of their
 * method name.
 */
package com.cytalia.estate.allbuilding;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cytalia.estate.MainActivity;
import com.cytalia.estate.R;
import com.cytalia.estate.bean.CustomerBuyInfo;
import com.cytalia.estate.bean.Reservations;
import com.cytalia.estate.bean.ReservationsOrder;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.personal.AddCustomerActivity;
import com.cytalia.estate.personal.CustomerDetailActivity;
import com.cytalia.estate.personal.QiangkedanActivity;
import com.cytalia.estate.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约提交界面
 */
public class BuildingOrderSubmiActivity extends BaseActivity implements
		OnHttpTaskExecuteListener {
	/**
	 * init shows exactly one of loginLayout and noLoginLayout, depending on whether the session is
	 * logged in when the screen is built.
	 */
	LinearLayout loginLayout, noLoginLayout, btnDate, btnTime;
	RelativeLayout btnFirm;
	private EditText editName, editPhone;
	private Button btnSubmi;
	private TextView txtAddCustomer;
	HttpTaskHandler httpTaskHandler;
	SessionManager sessionManager;
	private TextView title, info, address;
	TextView txtDate, txtTime, txtEconomicCompany, txtCustomer;
	/**
	 * These hold the appointment the user has picked. They start at the current moment and change
	 * only in the picker callbacks, and every loginReserve request reads them to build
	 * appoint_time.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;
	private Calendar c;
	/**
	 * Both can come from the intent. Adding a customer later replaces customerName, and customerId
	 * is replaced when the first customerList item has that name.
	 */
	private String customerName, customerId;
	private Reservations mReservations;
	private String buildingName;
	MyDatabase mMyDatabase;
	String firmName, firmCity;
	/**
	 * Only the request-code-1 result fills this. The guest submit checks it with StringUtil.isNull
	 * before it sends anything.
	 */
	String firmId = "";
	/**
	 * Built only on the guest submit path. It is written to the local database when the reserve
	 * reply is "true".
	 */
	ReservationsOrder mReservationsOrder;
	LinearLayout addcusotmer;
	/**
	 * onCreate sets its customer id before any choice is made. Picking a row in the chooser dialog
	 * replaces the whole object, and the second logged-in submit path reads its id.
	 */
	CustomerBuyInfo mCustomerBuyInfo;
	Boolean isCustomerGiven = false;
	BuildingOrderSubmiCustomerListAdapter customerListAdapter;
	RelativeLayout customerListLayout;
	ListView customerListView;
	/**
	 * Rebuilt on every customerList reply. The chooser dialog's which index points into this list,
	 * in the order the adapter got it.
	 */
	List<CustomerBuyInfo> listInfo;
	/**
	 * The value "qiangkefrom" sends a successful booking with a given customer to
	 * QiangkedanActivity.
	 */
	String from;
	boolean isCustomerAdded = false;

	/**
	 * Copies the intent extras before init runs, because init reads buildingName, mReservations
	 * and the date fields to fill its labels. Missing building or show-room ids default to -1 and
	 * are sent as "-1".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_order_submi);

		mMyDatabase = new MyDatabase(this);
		Intent i = getIntent();
		mReservations = new Reservations();
		customerName = i.getStringExtra("CustomerName");
		customerId = i.getStringExtra("CustomerId");
		buildingName = i.getStringExtra("buildingName");
		mReservations.buildingId = i.getIntExtra("buildingId", -1);
		mReservations.buildingCity = i.getStringExtra("buildingCity");
		mReservations.buildingProvince = i.getStringExtra("buildingProvince");
		mReservations.reserveAddress = i.getStringExtra("reserveAddress");
		mReservations.reserveName = i.getStringExtra("reserveName");
		mReservations.showRoomId = i.getIntExtra("showRoomId", -1);
		from = i.getStringExtra("from");
		super.setUpActionBar(buildingName + " 预约");
		c = Calendar.getInstance();
		mCustomerBuyInfo = new CustomerBuyInfo();
		mCustomerBuyInfo.setCustomerId("");
		sessionManager = SessionManager.getInstance(this);
		c.setTimeInMillis(System.currentTimeMillis());
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January gives 0 and is stored as 1. The date picker
		// gets mMonth - 1 back.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DATE);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		init();
	}

	public void init() {
		loginLayout = (LinearLayout) findViewById(R.id.building_order_submi_login);
		noLoginLayout = (LinearLayout) findViewById(R.id.building_order_submi_nologin);
		title = (TextView) findViewById(R.id.building_order_submi_nologin_title);
		info = (TextView) findViewById(R.id.building_order_submi_nologin_info);
		address = (TextView) findViewById(R.id.building_order_submi_nologin_address);
		txtDate = (TextView) findViewById(R.id.building_order_submi_nologin_text_date);
		txtTime = (TextView) findViewById(R.id.building_order_submi_nologin_text_time);
		txtAddCustomer = (TextView) findViewById(R.id.building_order_submi_add_text_customer);
		addcusotmer = (LinearLayout) findViewById(R.id.addcusotmer);
		txtCustomer = (TextView) findViewById(R.id.building_order_submi_nologin_text_customer);
		txtEconomicCompany = (TextView) findViewById(R.id.building_order_submi_nologin_text_economic_company);
		// Numbers are not zero-padded, so five past nine shows as "9时5分".
		txtDate.setText(mYear + "年" + mMonth + "月" + mDay + "日");
		txtTime.setText(mHour + "时" + mMinute + "分");
		title.setText(buildingName + " " + mReservations.buildingProvince + " "
				+ mReservations.buildingCity);
		info.setText("售楼处：" + mReservations.reserveName);
		address.setText("地址：" + mReservations.reserveAddress);

		editName = (EditText) findViewById(R.id.building_order_submi_nologin_edit_name);
		editPhone = (EditText) findViewById(R.id.building_order_submi_nologin_edit_phone);
		btnSubmi = (Button) findViewById(R.id.building_order_submi_btn_submi);
		btnDate = (LinearLayout) findViewById(R.id.building_order_submi_nologin_item_date);
		btnTime = (LinearLayout) findViewById(R.id.building_order_submi_nologin_item_time);
		btnFirm = (RelativeLayout) findViewById(R.id.select_firm);
		btnFirm.setOnClickListener(listener);
		btnSubmi.setOnClickListener(listener);
		btnTime.setOnClickListener(listener);
		btnDate.setOnClickListener(listener);
		txtAddCustomer.setOnClickListener(listener);
		// isCustomerGiven records whether the customer came in through the intent. After a successful
		// loginReserve it decides whether to go to QiangkedanActivity, CustomerDetailActivity or
		// MainActivity. Adding a customer later does not change it.
		if (customerName != null && customerId != null) {
			isCustomerGiven = true;
			txtCustomer.setText(customerName);
		} else {
			isCustomerGiven = false;
			txtCustomer.setOnClickListener(listener);
		}
		customerListLayout = (RelativeLayout) findViewById(R.id.building_order_submi_customer_list_layout);
		customerListView = (ListView) findViewById(R.id.building_order_submi_customer_list);
		customerListLayout.setOnClickListener(listener);
		// The form is chosen only here. The submit handler checks isLogin again on each tap to
		// pick its request.
		if (sessionManager.isLogin()) {
			loginLayout.setVisibility(View.VISIBLE);
			noLoginLayout.setVisibility(View.GONE);
		} else {
			noLoginLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_firm:// 选择经济公司
				Intent i = new Intent(BuildingOrderSubmiActivity.this,
						EconomicCompanyActivity.class);
				i.putExtra("BuildingId", mReservations.buildingId);
				i.putExtra("BuildingName", buildingName);
				// Request code 1 is matched in onActivityResult, which stores the firm name, city
				// and id.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_nono);
				break;
			case R.id.building_order_submi_nologin_text_customer:
				// 从服务器取客户列表信息; a tap always wants the chooser
				isCustomerAdded = false;
				httpTaskHandler = new HttpTaskHandler(
						BuildingOrderSubmiActivity.this);
				// When offline, no request is made and nothing is shown, so the tap has no visible
				// effect.
				if (httpTaskHandler.isNetworkConnected(BuildingOrderSubmiActivity.this)) {
					UrlGenerator url = new UrlGenerator("customerList");
					url.setParameter("session_id",
							""
									+ sessionManager.getUserInfo()
											.getSessionId());
					httpTaskHandler.execute(url);
				}
				break;
			case R.id.building_order_submi_add_text_customer:// 增加客户信息
				Intent intent = new Intent(BuildingOrderSubmiActivity.this,
						AddCustomerActivity.class);
				// Request code 20 makes onActivityResult show the new name and then fetch the
				// customer list silently.
				startActivityForResult(intent, 20);
				break;
			case R.id.building_order_submi_nologin_item_date:
				new DatePickerDialog(BuildingOrderSubmiActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker mDatePicker,
									int year, int monthOfYear, int dayOfMonth) {
								mYear = year;
								mMonth = monthOfYear + 1;
								mDay = dayOfMonth;
								txtDate.setText(year + "年" + mMonth + "月" + dayOfMonth
										+ "日");
							}
						}, mYear, mMonth - 1, mDay).show();
				break;
			case R.id.building_order_submi_nologin_item_time:
				new TimePickerDialog(BuildingOrderSubmiActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								mHour = hourOfDay;
								mMinute = minute;
								txtTime.setText(hourOfDay + "时" + minute + "分");
							}
						}, mHour, mMinute, true).show();
				break;
			case R.id.building_order_submi_btn_submi:
				// Submit takes one of three paths. The first is logged in with a known customer
				// name and id (from the intent or a matched new customer). The second is logged in
				// with a customer picked in the dialog. The third is a guest booking with a typed
				// name, phone and firm.
				if (sessionManager.isLogin()
						&& customerName != null
						&& customerId != null) {
					UrlGenerator urlGenerator = new UrlGenerator("loginReserve");
					urlGenerator.setParameter("session_id", sessionManager
							.getUserInfo().getSessionId());
					urlGenerator.setParameter("customer_id",
							customerId);
					// The format is year-month-day hour:minute with no padding. For example,
					// picking month index 2, day 7 at 9:05 sends "<year>-3-7 9:5".
					urlGenerator.setParameter("appoint_time", mYear + "-"
							+ mMonth + "-" + mDay + " " + mHour + ":"
							+ mMinute);
					urlGenerator.setParameter("building_id",
							"" + mReservations.buildingId);
					urlGenerator.setParameter("show_room_id",
							"" + mReservations.showRoomId);
					httpTaskHandler = new HttpTaskHandler(
							BuildingOrderSubmiActivity.this);
					httpTaskHandler.setHttpMethod("post");
					Toast.makeText(BuildingOrderSubmiActivity.this,
							"已经进行预约，请你耐心等待", Toast.LENGTH_SHORT).show();
                    // Further taps are blocked only on this path, until the reply says the booking
                    // failed or the request is cancelled.
                    btnSubmi.setClickable(false);
					httpTaskHandler.execute(urlGenerator);
                    MobclickAgent.onEvent(BuildingOrderSubmiActivity.this, "subscribe_submit");
				} else if (sessionManager.isLogin()) {
					// This path needs a row picked in the chooser. Otherwise the customer id is
					// still the value set in onCreate, and only a toast is shown.
					if (!StringUtil.isNull(mCustomerBuyInfo.getCustomerId())) {
						UrlGenerator urlGenerator = new UrlGenerator(
								"loginReserve");
						urlGenerator.setParameter("session_id", sessionManager
								.getUserInfo().getSessionId());
						urlGenerator.setParameter("customer_id",
								mCustomerBuyInfo.getCustomerId());
						urlGenerator.setParameter("appoint_time", mYear + "-"
								+ mMonth + "-" + mDay + " " + mHour + ":"
								+ mMinute);
						urlGenerator.setParameter("building_id",
								"" + mReservations.buildingId);
						urlGenerator.setParameter("show_room_id",
								"" + mReservations.showRoomId);
						Log.v("登录预约信息", "CustomerId="
								+ mCustomerBuyInfo.getCustomerId());
						httpTaskHandler = new HttpTaskHandler(
								BuildingOrderSubmiActivity.this);
						httpTaskHandler.setHttpMethod("post");
						httpTaskHandler.execute(urlGenerator);
					} else {
						Toast.makeText(BuildingOrderSubmiActivity.this,
								"用户信息不能为空！", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The guest path sends only name, phone, firm and ids. No appointment time
					// goes with it.
					String name = editName.getText().toString();
					String phone = editPhone.getText().toString();
					if (!StringUtil.isNull(name) && !StringUtil.isNull(phone)
							&& !StringUtil.isNull(firmId)) {
						UrlGenerator urlGenerator = new UrlGenerator("reserve");
						urlGenerator.setParameter("customer_name", name);
						urlGenerator.setParameter("customer_cellphone", phone);
						urlGenerator.setParameter("firm_id", firmId);
						urlGenerator.setParameter("building_id",
								"" + mReservations.buildingId);
						urlGenerator.setParameter("show_room_id",
								"" + mReservations.showRoomId);
						httpTaskHandler = new HttpTaskHandler(
								BuildingOrderSubmiActivity.this);
						httpTaskHandler.setHttpMethod("post");
						// Snapshots the booking details now, so the database row written on
						// success matches what was sent.
						mReservationsOrder = new ReservationsOrder();
						mReservationsOrder.showRoomId = mReservations.showRoomId;
						mReservationsOrder.buildingId = mReservations.buildingId;
						mReservationsOrder.customerName = name;
						mReservationsOrder.customerCellphone = phone;
						mReservationsOrder.buildingName = buildingName;
						mReservationsOrder.city = mReservations.buildingCity;
						mReservationsOrder.province = mReservations.buildingProvince;
						mReservationsOrder.reserveName = mReservations.reserveName;
						mReservationsOrder.reserveAddress = mReservations.reserveAddress;
						mReservationsOrder.firmName = firmName;
						httpTaskHandler.execute(urlGenerator);
					} else {
						// Only one toast is shown, checked in the order phone, firm, name. So with
						// both phone and name empty, only the phone message appears.
						if (StringUtil.isNull(phone)) {
							Toast.makeText(BuildingOrderSubmiActivity.this,
									"手机号不能为空！", Toast.LENGTH_SHORT).show();
						} else if (StringUtil.isNull(firmId)) {
							Toast.makeText(BuildingOrderSubmiActivity.this,
									"经济公司不能为空！", Toast.LENGTH_SHORT).show();
						} else if (StringUtil.isNull(name)) {
							Toast.makeText(BuildingOrderSubmiActivity.this,
									"用户名不能为空！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case R.id.building_order_submi_customer_list_layout:
				// A tap on the list overlay hides it, then falls through to default.
				customerListLayout.setVisibility(View.GONE);
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other code are ignored. For codes 1 and 20, the returned intent is read
		// directly.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 选择经济公司
				txtEconomicCompany.setText(data.getStringExtra("firm_name"));
				firmName = data.getStringExtra("firm_name");
				firmCity = data.getStringExtra("firm_city");
				firmId = data.getStringExtra("firm_id");
				break;
			case 20:// 增加客户信息
				Log.i("resultcode", data.getStringExtra("username"));
				txtCustomer.setText(data.getStringExtra("username"));
				// Hides the add-customer row once a customer is set, the same as a pick in the
				// chooser does.
				addcusotmer.setVisibility(View.GONE);
				customerName = data.getStringExtra("username");
				httpTaskHandler = new HttpTaskHandler(
						BuildingOrderSubmiActivity.this);
				if (httpTaskHandler.isNetworkConnected(BuildingOrderSubmiActivity.this)) {
					UrlGenerator url = new UrlGenerator("customerList");
					// Set before the request so the reply refreshes listInfo and customerId
					// without opening the chooser for a customer the user just created.
					isCustomerAdded = true;
					url.setParameter("session_id",
							""
									+ sessionManager.getUserInfo()
											.getSessionId());
					httpTaskHandler.execute(url);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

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
		// Each request replaces httpTaskHandler, so only the most recent request is cancelled when
		// the screen stops. A submit cancelled before its reply gives its button back.
		if (httpTaskHandler != null) {
			if (httpTaskHandler.cancel(true)) {
				btnSubmi.setClickable(true);
			}
		}
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// The reply object's string form is compared with "nonetwork". When it matches, nothing
		// here runs.
		if (!httpTaskResult.toString().equals("nonetwork")) {
			// 请求客户列表
			if (httpTaskResult.getMethod().endsWith("customerList")) {
				try {
					JSONObject jobj = new JSONObject(
							httpTaskResult.getHttpResult());
					JSONArray aJsonArray = jobj.getJSONArray("items");
					listInfo = new ArrayList<CustomerBuyInfo>();
					for (int i = 0; i < aJsonArray.length(); i++) {
						CustomerBuyInfo item = new CustomerBuyInfo(aJsonArray.getJSONObject(i));
						// Only the first item is compared with customerName. If the new customer
						// is not first, customerId keeps its earlier value.
						if (i == 0 && item.getCustomerName().equals(customerName)) {
							customerId = item.getCustomerId();
						}
						listInfo.add(item);
					}
					// The adapter gets the same listInfo instance that the dialog callback
					// indexes, so row positions line up.
					customerListAdapter = new BuildingOrderSubmiCustomerListAdapter(
							this);
					customerListAdapter.setInfo(listInfo);
					// isCustomerAdded is set after returning from adding a customer and cleared by a tap on the
					// customer field. While it is set, customerList results refresh listInfo and
					// customerId without opening the chooser.
					if (!isCustomerAdded) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("请选择客户：");
						// -1 starts the dialog with no row checked.
						builder.setSingleChoiceItems(customerListAdapter, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										customerListLayout
												.setVisibility(View.GONE);
										mCustomerBuyInfo = listInfo.get(which);
										txtCustomer
												.setText(mCustomerBuyInfo
														.getCustomerName());
										dialog.dismiss();
										addcusotmer.setVisibility(View.GONE);
									}
								});
						// This opens the add-customer screen with code 20. Its result refreshes
						// the list without reopening this dialog.
						builder.setPositiveButton("添加新客户",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												BuildingOrderSubmiActivity.this,
												AddCustomerActivity.class);
										startActivityForResult(intent, 20);
									}
								});
						 builder.create().show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 请求预约
			} else if (httpTaskResult.getMethod().endsWith("reserve")) {
				Log.v("reserve", httpTaskResult.getHttpResult());
				if (httpTaskResult.getHttpResult().equals("true")) {
					Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT).show();
					// Saves the order built at submit time, then returns to MainActivity.
					mMyDatabase.saveOneReservation(mReservationsOrder);
					Intent i = new Intent(this, MainActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(this, "预约失败！", Toast.LENGTH_SHORT).show();
				}
				// 登录预约
			} else if (httpTaskResult.getMethod().endsWith("loginReserve")) {
				Log.v("loginReserve", httpTaskResult.getHttpResult());
				try {
					JSONObject reserveJsonObject = new JSONObject(
							httpTaskResult.getHttpResult());
					// Both reserve_status and add_status must be present, or getString throws and
					// the catch below gives the submit button back.
					String reserve_status = reserveJsonObject
							.getString("reserve_status");
					reserveJsonObject.getString("add_status");
					// Only "1" is success. Any other status is reported as this customer already
					// having booked this building.
					if (reserve_status.equals("1")) {
						if (reserve_status.equals("1")) {
							Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT)
									.show();
							// With a given customer, the flow returns to the grab-order screen
							// (tagged "yuyue") or to the customer's detail screen. Otherwise it
							// goes to MainActivity.
							if (isCustomerGiven) {
								if (from != null
										&& from.equals("qiangkefrom")) {
									Intent i = new Intent(this,
											QiangkedanActivity.class);
									i.putExtra("from", "yuyue");
									startActivity(i);
								} else {
									// Back to the customer's own screen below, which keeps its customer_info.
									Intent i = new Intent(this,
											CustomerDetailActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);

								}
							} else {
								Intent i = new Intent(this, MainActivity.class);
								startActivity(i);
							}
						} else {
							Toast.makeText(this, "预约失败！", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(this, "此客户已经预约此楼盘！",
								Toast.LENGTH_SHORT).show();
						// Re-enables submit so the user can change the customer or time and try
						// again.
						btnSubmi.setClickable(true);
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and submit is enabled again.
					e.printStackTrace();
					btnSubmi.setClickable(true);
				}
			}
		}
	}
}
