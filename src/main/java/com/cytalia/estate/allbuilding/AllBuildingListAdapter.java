/*
 * Adapter that renders building rows with an image, name, price, area and promotion marker, plus
 * one of two action buttons. The appointment button opens BuildingOrderGalleryActivity with the
 * row's building id and name, or sends a logged-out user to LoginActivity. In group-buy mode a
 * second button opens a date picker. After a date is confirmed, a "groupReserve" POST is sent, and
 * OnHttpTaskComplete toasts its outcome. The date dialog and its callback share the row position
 * and today's date through instance fields, so each click overwrites the previous row's values.
 */
package com.cytalia.estate.allbuilding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.BuildingItem;
import com.cytalia.estate.bean.BuildingItemSurface;
import com.cytalia.estate.common.ContextUtil;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.personal.LoginActivity;
import com.cytalia.estate.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllBuildingListAdapter extends BaseAdapter implements
		OnHttpTaskExecuteListener {

	private List<BuildingItem> buildingItems;
	private LayoutInflater inflater;
	private Context mContext;
	private String customerName, customerId;
	/**
	 * Stays true until setCustomerName runs; after that, appointment intents also carry "from",
	 * "CustomerName" and "CustomerId".
	 */
	private boolean isHomePage = true;
	private boolean isGroupBuy = false;
	private SessionManager sessionManager;

	/**
	 * key is kept and sent as the "from" extra when not on the home page.
	 */
	public AllBuildingListAdapter(Context mContext,String key) {
		this.mContext = mContext;
		
		inflater = LayoutInflater.from(mContext);
		this.key = key;
	}

	public void setCustomerName(String customerName, String customerId) {
		this.customerName = customerName;
		this.customerId = customerId;
		isHomePage = false;
	}

	public void setInfo(BuildingItemSurface mBuildingItems) {
		// getCount reads this list directly, so setInfo must be called before the adapter is
		// attached or notified.
		this.buildingItems = mBuildingItems.buildingItems;
	}

	public void setIsGroupBuy(boolean isGroup) {
		this.isGroupBuy = isGroup;
	}

	@Override
	public int getCount() {
		return buildingItems.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; row data is read only inside getView through buildingItems.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	UrlGenerator url;
	HttpTaskHandler handler;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Rows are recycled, so child views are looked up once and cached in the tag; every
		// visibility and listener below is set again on each bind so a reused row does not keep
		// another building's state.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.all_building_list_item,
					null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.allbuilding_list_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.allbuilding_list_item_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.allbuilding_list_item_price);
			holder.area = (TextView) convertView
					.findViewById(R.id.allbuilding_list_item_area);
			holder.btn = (ImageButton) convertView
					.findViewById(R.id.allbuilding_list_item_btn);
			holder.groupbuy = (ImageView) convertView
					.findViewById(R.id.allbuilding_list_group_buy);

			holder.groupBuyLayout = (LinearLayout) convertView
					.findViewById(R.id.allbuilding_group_buy_layout);
			holder.addGroupBuy = (ImageButton) convertView
					.findViewById(R.id.btn_new_group);
			Utils.setImageViewSize(holder.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.addGroupBuy.setVisibility((isGroupBuy ? View.VISIBLE
				: View.GONE));
		holder.btn.setVisibility((isGroupBuy ? View.GONE : View.VISIBLE));
		// The group-buy button appears only in group-buy mode and only for rows whose show_yuyue
		// is "1".
		if (!buildingItems.get(position).show_yuyue.equals("1")) {
			holder.addGroupBuy.setVisibility(View.GONE);
		}
		holder.addGroupBuy.setOnClickListener(new View.OnClickListener() {
			DatePickerDialog dateDialog;

			@Override
			public void onClick(View v) {

				calendar = Calendar.getInstance();
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				// Records which row was clicked so the shared date callback reserves that row's
				// building, and stores today's date for the past-date check.
				intentPosition = position;
				dateDialog = new DatePickerDialog(mContext, mDateSetListener,
						mYear, mMonth, mDay);
				dateDialog.setTitle("添加意向时间：");
				dateDialog.show();
			}
		});

		// A picture path of the literal text "null" or an empty string counts as missing and shows
		// the bundled placeholder; otherwise the relative path is appended to the fixed image
		// host.
		if (!buildingItems.get(position).pictureUrl.equals("null")
				&& !buildingItems.get(position).pictureUrl.equals("")) {
			ImageLoader.getInstance().displayImage(
					"http://www.estate-images.example"
							+ buildingItems.get(position).pictureUrl,
					holder.image);
		} else {
			holder.image.setImageResource(R.drawable.images_house);
		}
		holder.title.setText(buildingItems.get(position).buildingName);
		holder.price.setText(buildingItems.get(position).buildingPrice + "元/m²");
		holder.title.setText(buildingItems.get(position).buildingName);
		if (buildingItems.get(position).buildingArea.equals("null")) {
			holder.area.setText("");
		} else {
			holder.area.setText(buildingItems.get(position).buildingArea);
		}

		String promotion = buildingItems.get(position).promotion;
		// Clears children left from a recycled row; the promotion layout and marker show only when
		// promotion is non-null and neither "false" nor empty.
		holder.groupBuyLayout.removeAllViews();

		if (promotion == null || promotion.equals("false") || promotion.equals("")) {
			holder.groupbuy.setVisibility(View.GONE);
			holder.groupBuyLayout.setVisibility(View.GONE);
		} else {
			holder.groupbuy.setVisibility(View.VISIBLE);
			holder.groupBuyLayout.setVisibility(View.VISIBLE);
		}

		holder.groupBuyLayout.setEnabled(false);
		holder.groupBuyLayout.setClickable(false);

		sessionManager = SessionManager.getInstance(mContext);
		// Logged-in users get the appointment image and handler only when show_yuyue is "1";
		// otherwise the button shows a disabled image and is made non-clickable.
		if (sessionManager.isLogin()) {
			if (buildingItems.get(position).show_yuyue.equals("1")) {
				holder.btn.setImageResource(R.drawable.btn_immediate_appointment);
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Login is checked again at click time, since the session can change after
						// the row was bound.
						if (sessionManager.isLogin()) {
							Intent i = new Intent(mContext,
									BuildingOrderGalleryActivity.class);
							if (!isHomePage) {
								i.putExtra("from",key);
								i.putExtra("CustomerName", customerName);
								i.putExtra("CustomerId", customerId);
							}
							i.putExtra("BuildingId",
									buildingItems.get(position).buildingId);
							i.putExtra("BuildingName",
									buildingItems.get(position).buildingName);
							mContext.startActivity(i);
						} else {
							Toast.makeText(mContext, "请你先登录，再进行预约。", Toast.LENGTH_SHORT)
									.show();
							Intent i = new Intent(mContext, LoginActivity.class);
							mContext.startActivity(i);
						}
						// The "subscribe" analytics event is recorded on every click in this
						// branch, whether or not the user is logged in.
						MobclickAgent.onEvent(mContext, "subscribe");
					}
				});
			} else {
				holder.btn.setImageResource(R.drawable.btn_cannot_press);
				holder.btn.setClickable(false);
				holder.btn.setFocusable(false);
			}

		} else {
			// For logged-out users the button keeps its layout image and always gets a handler
			// that repeats the login check at click time.
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (sessionManager.isLogin()) {
						Intent i = new Intent(mContext,
								BuildingOrderGalleryActivity.class);
						if (!isHomePage) {
							i.putExtra("from",key);
							i.putExtra("CustomerName", customerName);
							i.putExtra("CustomerId", customerId);
						}
						i.putExtra("BuildingId",
								buildingItems.get(position).buildingId);
						i.putExtra("BuildingName",
								buildingItems.get(position).buildingName);
						mContext.startActivity(i);
					} else {
						Toast.makeText(mContext, "请你先登录，再进行预约。", Toast.LENGTH_SHORT).show();
						Intent i = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(i);
					}
				}
			});
		}

		// Replaced on every getView; because each instance reads the same shared fields, the
		// group-buy click uses whichever was assigned last.
		mDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// The picker month is zero-based, so monthOfYear 2 becomes "3"; parts are not
				// zero-padded, and the lenient "yyyy-MM-dd" parse still accepts values such as
				// "-3-5".
				intentDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

				final String currentDate = (mYear + "-" + (mMonth + 1) + "-" + mDay);
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
				System.out.println(intentDate);
				try {
					// Only a date strictly earlier than the date the dialog opened is rejected, so
					// today itself is accepted.
					if (dateformat.parse(currentDate).getTime() > dateformat
							.parse(intentDate).getTime()) {
						Toast.makeText(mContext, "请选择今天以后的日期", Toast.LENGTH_SHORT).show();
						view.setVisibility(View.VISIBLE);
					} else {
						AlertDialog dialog = new AlertDialog.Builder(mContext)
								.setMessage("是否确定报团？")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The request takes the building of the row stored
												// in intentPosition, the session id of the current
												// user, customerId as set by setCustomerName, and
												// the chosen date, and is sent as a POST.
												url = new UrlGenerator(
														"groupReserve");
												url
														.setParameter(
																"session_id",
																ContextUtil.session
																		.getUserInfo()
																		.getSessionId());
												url.setParameter("building_id", ""
														+ buildingItems.get(
																intentPosition).buildingId);
												url.setParameter("customer_id", customerId);
												url.setParameter("IntentDate", intentDate);
												handler = new HttpTaskHandler(
														AllBuildingListAdapter.this);
												handler
														.setDialogContext(mContext);
												handler.setHttpMethod("post");
												// The hosting context is cast to Activity and
												// finished right after sending, without waiting for
												// the reply, so mContext must be an Activity here.
												handler.execute(url);
												((Activity) mContext).finish();
											}

										}).setNegativeButton("取消", null).create();
						dialog.show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		};

		return convertView;
	}

	/**
	 * Fields shared between the group-buy click handler and the date callback; they hold only the
	 * most recent click.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener;
	private Calendar calendar;
	private String intentDate;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int intentPosition;
	String key;

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder {
		ImageView image, groupbuy;
		TextView title;
		TextView price;
		TextView area;
		ImageButton btn, addGroupBuy;
		LinearLayout groupBuyLayout;
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		String status = "";
		try {
			JSONObject json = new JSONObject(httpTaskResult.getHttpResult());
			// An add_status of 1 reports success and any other number reports failure; a missing
			// or non-numeric add_status throws JSONException, so no toast appears.
			status = json.getInt("add_status") == 1 ? "成功" : "失败";
			
			Toast.makeText(mContext, "添加报团" + status, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
