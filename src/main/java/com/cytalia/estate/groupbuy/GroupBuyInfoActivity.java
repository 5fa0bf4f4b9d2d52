/*
 * Shows one group-buy promotion, identified by the "PromId" extra of the launching Intent. With a
 * network it requests the "groupDetail" method from the server; without one it loads the cached
 * detail from the local database. OnHttpTaskComplete parses the JSON reply into the shared
 * mGroupBuyDetail, fills the views through setInfo and then rewrites the cache entry, so the cache
 * changes only after a full parse. init must run before setInfo, because setInfo writes into the
 * views that init looks up and is also what attaches the click listeners. When the participation
 * screen returns RESULT_OK for request code 1, the detail is requested again.
 */
package com.cytalia.estate.groupbuy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.BuildingInfoActivity;
import com.cytalia.estate.bean.GroupBuyDetail;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyInfoActivity extends BaseActivity implements
		OnHttpTaskExecuteListener {
	MyDatabase mMyDatabase;
	GroupBuyDetail mGroupBuyDetail;
	/**
	 * Defaults to -1 when the extra is absent, and is then sent as prom_id "-1". It is also the
	 * key for the cache lookup, delete and save.
	 */
	private int promId;
	/**
	 * Only the values "BuildingInfo" and "GroupBuy" change what the building row does; with any
	 * other value a tap on that row has no effect.
	 */
	private String from;
	private String promName;
	private int buildingId;

	/**
	 * onActivityResult replaces this handler for each later request, so only the most recent one
	 * is held here and cancelled in onDestroy.
	 */
	HttpTaskHandler httpTaskHandler;

	TextView textTitle;
	TextView textPrice;
	TextView textPromotion;
	TextView textEnrollTotal;
	TextView textEndTime;

	TextView textNumber;
	TextView textDetail;

	TextView textBuildingName;
	TextView textBuildingPrice;

	ImageView imageBuilding;

	ImageView btnNumber;

	RelativeLayout btnDetail;
	LinearLayout btnBuilding;
	Button btnParticipate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_info);
		Intent i = getIntent();
		promId = i.getIntExtra("PromId", -1);
		from = i.getStringExtra("From");
		promName = i.getStringExtra("PromName");
		buildingId = i.getIntExtra("BuildingId", -1);
		mMyDatabase = new MyDatabase(this);
		// Gives OnHttpTaskComplete an object to fill. The offline branch replaces it with whatever
		// the database returns.
		mGroupBuyDetail = new GroupBuyDetail();
		super.setUpActionBar("团购详情");

		// Must come before either path below, since both can reach setInfo, which uses the views
		// found here.
		init();

		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			UrlGenerator url = new UrlGenerator("groupDetail");
			url.setParameter("prom_id", "" + promId);
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			// Offline: fall back to the cached copy
			mGroupBuyDetail = mMyDatabase.findOneGroupBuyInfoItem(promId);
			// A null title is treated as "nothing cached". The screen then stays unfilled and no
			// click listeners are attached.
			if (mGroupBuyDetail.groupTitle != null) {
				setInfo();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the latest handler is cancelled, since onActivityResult replaces this field with a
		// new one. A stopped screen keeps its request, as nothing starts it again.
		if (httpTaskHandler != null) {
			httpTaskHandler.cancel(true);
		}
	}

	/**
	 * Resolves every view field from the layout set in onCreate. Calling it before setContentView
	 * would leave them all null.
	 */
	public void init() {
		textTitle = (TextView) findViewById(R.id.group_buy_info_title);
		textPrice = (TextView) findViewById(R.id.group_buy_info_price);
		textPromotion = (TextView) findViewById(R.id.group_buy_info_promotion);
		textEnrollTotal = (TextView) findViewById(R.id.group_buy_info_enroll_total);
		textEndTime = (TextView) findViewById(R.id.group_buy_info_end_time);

		textNumber = (TextView) findViewById(R.id.group_buy_info_text_number);
		textDetail = (TextView) findViewById(R.id.group_buy_info_text_detail);

		imageBuilding = (ImageView) findViewById(R.id.group_buy_info_image_building);
		textBuildingName = (TextView) findViewById(R.id.group_buy_info_name_building);
		textBuildingPrice = (TextView) findViewById(R.id.group_buy_info_price_building);

		btnDetail = (RelativeLayout) findViewById(R.id.group_buy_info_item_detail);
		btnBuilding = (LinearLayout) findViewById(R.id.group_buy_info_item_building);
		btnParticipate = (Button) findViewById(R.id.group_buy_info_btn_participate);
		btnNumber = (ImageView) findViewById(R.id.group_buy_info_btn_number);
	}

	public void setInfo() {
		// The literal text "null" is checked because org.json's getString turns a JSON null into
		// that string. Both it and an empty path fall back to the bundled house image; any other
		// value is appended to the site host.
		if (!mGroupBuyDetail.pictureUrl.equals("null")
				&& !mGroupBuyDetail.pictureUrl.equals("")) {
			ImageLoader.getInstance().displayImage(
					"http://www.estate-site.example" + mGroupBuyDetail.pictureUrl,
					imageBuilding);
		} else {
			imageBuilding.setImageResource(R.drawable.images_house);
		}
		textTitle.setText(mGroupBuyDetail.groupTitle);
		textPrice.setText("原价" + mGroupBuyDetail.originalPrice + "元/m²");
		textPromotion.setText(mGroupBuyDetail.promotion);
		textEnrollTotal.setText("已有" + mGroupBuyDetail.groupEnrollTotal
				+ "人报名");
		textEndTime.setText("报名截止："
				+ mGroupBuyDetail.promEndTime.replace(" 00:00:00", ""));
		textNumber.setText(mGroupBuyDetail.groupPhone);
		textDetail.setText("活动详情须知");
		textBuildingName.setText(mGroupBuyDetail.buildingName);
		textBuildingPrice.setText(mGroupBuyDetail.originalPrice + "元/m²");

		btnDetail.setOnClickListener(btnListener);
		btnBuilding.setOnClickListener(btnListener);
		btnParticipate.setOnClickListener(btnListener);
		// When the phone is the text "null", no listener is set on the call icon, so tapping it
		// does nothing.
		if (!mGroupBuyDetail.groupPhone.equals("null")) {
			btnNumber.setOnClickListener(btnListener);
		}
	}

	/**
	 * One listener serves all four clickable views and tells them apart by view id.
	 */
	View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_buy_info_btn_number:
				new AlertDialog.Builder(GroupBuyInfoActivity.this).setTitle("是否拨打电话")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Uri uri = Uri.parse("tel:"
										+ mGroupBuyDetail.groupPhone);
								// ACTION_CALL starts the call directly, with no dialer step, once
								// the user confirms the dialog. This needs the CALL_PHONE
								// permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL, uri);
								startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();
				break;
			case R.id.group_buy_info_item_detail:
				Intent i1 = new Intent(GroupBuyInfoActivity.this,
						GroupBuyInfoDetailActivity.class);
				i1.putExtra("PromUrl", mGroupBuyDetail.promDetail);
				startActivity(i1);
				break;
			case R.id.group_buy_info_item_building:
				// When opened from the building screen, finish returns to that screen instead of
				// opening another copy of it on top.
				if (from.equals("BuildingInfo")) {
					finish();
				} else if (from.equals("GroupBuy")) {
					Intent i = new Intent(GroupBuyInfoActivity.this,
							BuildingInfoActivity.class);
					i.putExtra("BuildingId", mGroupBuyDetail.buildingId);
					i.putExtra("BuildingName", mGroupBuyDetail.buildingName);
					startActivity(i);
				}
				break;
			case R.id.group_buy_info_btn_participate:
				Intent i = new Intent(GroupBuyInfoActivity.this,
						GroupBuyParticipateActivity.class);
				i.putExtra("PromId", promId);
				i.putExtra("PromUrl", mGroupBuyDetail.promDetail);
				// Request code 1 is the only code onActivityResult acts on.
				startActivityForResult(i, 1);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, or any other request code, leaves the screen as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				UrlGenerator url = new UrlGenerator("groupDetail");
				url.setParameter("prom_id", "" + promId);
				// A fresh handler is created for the request and kept in the field, so onDestroy
				// cancels this one.
				httpTaskHandler = new HttpTaskHandler(this);
				httpTaskHandler.execute(url);
				mProgressBar.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// On "error" the spinner is hidden. On "nonetwork" the method returns without touching the
		// spinner.
		if (httpTaskResult.toString().equals("error")) {
			mProgressBar.setVisibility(View.GONE);
			return;
		} else if (httpTaskResult.toString().equals("nonetwork")) {
			return;
		} else {
			// Only replies whose method ends with "groupDetail" are parsed; any other reply is
			// ignored.
			if (httpTaskResult.getMethod().endsWith("groupDetail")) {
				Log.v("buildingDetail", httpTaskResult.getHttpResult());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(httpTaskResult.getHttpResult());
					// The id comes from the Intent rather than the reply, so the saved row uses
					// the same key as findOneGroupBuyInfoItem.
					mGroupBuyDetail.promId = promId;
					// Each getInt or getString throws JSONException when its key is missing.
					// Fields already set keep their new values, but setInfo and the cache update
					// are both skipped.
					mGroupBuyDetail.buildingId = jsonObject.getInt(
							"building_id");
					mGroupBuyDetail.groupTitle = jsonObject
							.getString("group_title");
					mGroupBuyDetail.groupEnrollTotal = jsonObject
							.getString("group_enroll_total");
					mGroupBuyDetail.promEndTime = jsonObject
							.getString("prom_end_time");
					mGroupBuyDetail.promDetail = jsonObject
							.getString("prom_detail");
					mGroupBuyDetail.originalPrice = jsonObject
							.getString("original_price");
					mGroupBuyDetail.buildingName = jsonObject
							.getString("building_name");
					mGroupBuyDetail.buildingArea = jsonObject
							.getString("building_area");
					mGroupBuyDetail.promotion = jsonObject
							.getString("promotion");
					mGroupBuyDetail.pictureUrl = jsonObject
							.getString("picture_url");
					mGroupBuyDetail.groupPhone = jsonObject
							.getString("group_phone");
					setInfo();
					mProgressBar.setVisibility(View.GONE);
					// Replace the cached copy with the fresh one
					mMyDatabase.cleanOneGroupBuyInfoItem(promId);
					mMyDatabase.saveOneGroupBuyInfoItem(mGroupBuyDetail);
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
				}
			}
		}
	}

}
