/*
 * Shows one building's detail page. onCreate reads the building and favourite fields from the
 * launching intent, finds the views, and sets the favourite star from the local database. Online,
 * it then requests the detail from the server; offline, it loads the cached detail and promotions.
 * OnHttpTaskComplete handles two responses: a detail response, which fills mBuildingDetail,
 * replaces the cached copy and calls setInfo, and a remark-save response. setInfo puts
 * mBuildingDetail into the views and attaches itemListener, so the rows do nothing when tapped
 * until it has run. The remark dialog posts through its own handler, httpHandler, and onDestroy
 * cancels both handlers.
 */
package com.cytalia.estate.allbuilding;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.BuildingDetail;
import com.cytalia.estate.bean.Collection;
import com.cytalia.estate.bean.Promotion;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingInfoActivity extends BaseActivity implements OnHttpTaskExecuteListener {

	private static final String tag = "BuildingInfoActivity";

	/**
	 * Set false only in setInfo, for a logged-in user whose showyuyue is "0". itemListener checks
	 * it before opening the appointment screen, because setClickable alone is reset when setInfo
	 * attaches the listener afterwards.
	 */
	private boolean isClickable = true;

	/**
	 * -1 when the launching intent has no "BuildingId" extra. It keys every database lookup and
	 * every request on this page.
	 */
	private int buildingId;
	private String buildingName;
	private ImageButton btnAppointment;
	private ImageView btnPhone;

	private RelativeLayout itemAddress;
	private RelativeLayout itemApartmentLayout;
	private RelativeLayout itemRemarks;
	private RelativeLayout itemGallery;

	private ImageView bigImage;
	private TextView textBuildingName;
	private TextView textBuildingInfo;
	private TextView textBuildingPrice;
	private TextView textPhone;
	private TextView textAddress;
	private TextView textApartmentLayout;
	private TextView textRemarks;

	private ImageView image_01;
	private ImageView image_02;

	private LinearLayout groupBuyLayout;
	private LinearLayout groupBuyLine;

	/**
	 * Handler for the remark post only; a new one is created for each post. httpTaskHandler below
	 * loads the detail.
	 */
	HttpTaskHandler httpHandler;

	SessionManager sessionManager;
	HttpTaskHandler httpTaskHandler;

	private BuildingDetail mBuildingDetail;

	MyDatabase mMyDatabase;

	ImageView imgCollection;
	/**
	 * Favourite record, built entirely from intent extras so it can be saved without the server.
	 * Its buildingId comes from "CollectionId", not "BuildingId", and -1 hides the star.
	 */
	Collection mCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_info);

		Intent i = getIntent();
		buildingId = i.getIntExtra("BuildingId", -1);
		buildingName = i.getStringExtra("BuildingName");

		mCollection = new Collection();
		mCollection.buildingId = i.getIntExtra("CollectionId", -1);
		mCollection.buildingName = i.getStringExtra("BuildingName");
		mCollection.pictureUrl = i.getStringExtra("PictureUrl");
		mCollection.buildingArea = i.getStringExtra("BuildingArea");
		mCollection.promotion = i.getStringExtra("Promotion");
		mCollection.buildingProvince = i.getStringExtra("BuildingProvince");
		mCollection.buildingPrice = i.getStringExtra("BuildingPrice");
		mCollection.showyuyue = i.getStringExtra("ShowYuyue");

		super.setUpActionBar(buildingName);
		super.setCollectionShow();

		mMyDatabase = new MyDatabase(BuildingInfoActivity.this);

		// sessionManager has to be assigned before init runs, because init reads the login state.
		sessionManager = SessionManager.getInstance(BuildingInfoActivity.this);

		mBuildingDetail = new BuildingDetail();

		init();

		// No "CollectionId" extra means there is nothing to save as a favourite, so the star is
		// hidden.
		if (mCollection.buildingId == -1) {
			btnCollection.setVisibility(View.GONE);
		}

		// The star's state comes from the database, keyed by buildingId, rather than from any
		// field.
		if (mMyDatabase.findOneCollection(buildingId) == true) {
			btnCollection.setImageResource(R.drawable.collection_2);
		} else {
			btnCollection.setImageResource(R.drawable.collection_1);
		}

		btnCollection.setOnClickListener(collectionListener);

		imgCollection = btnCollection;

		httpTaskHandler = new HttpTaskHandler(BuildingInfoActivity.this);
		if (httpTaskHandler.isNetworkConnected(BuildingInfoActivity.this)) {
			mBuildingDetail.buildingId = buildingId;
			UrlGenerator url = new UrlGenerator("buildingDetail");
			url.setParameter("building_id", "" + buildingId);
			if (sessionManager.isLogin()) {
				// The session id is added only for a logged-in user, so a guest's request carries
				// just the building id.
				url.setParameter("session_id", "" + sessionManager.getUserInfo().getSessionId());
			}
			// The spinner is shown and the star hidden while the request runs. OnHttpTaskComplete
			// shows the star again, unless CollectionId was -1.
			mProgressBar.setVisibility(View.VISIBLE);
			btnCollection.setVisibility(View.GONE);
			httpTaskHandler.execute(url);
		} else {
			// offline: fall back to the cached copy
			mBuildingDetail = mMyDatabase.findOneBuildingInfoItem(buildingId);
			mBuildingDetail.promotionList = mMyDatabase.findOnePromotionItem(buildingId);
			// The page is filled from the cache only when the cached record has a building name.
			// Otherwise the layout keeps its defaults and the rows stay without click handlers.
			if (mBuildingDetail.buildingName != null) {
				setInfo();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both requests are cancelled so their results are not applied after the activity is gone;
		// a stop alone would leave the page loading with no request to fill it.
		if (httpTaskHandler != null) {
			httpTaskHandler.cancel(true);
		}
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
	}

	// 查找控件ID
	public void init() {

		itemAddress = (RelativeLayout) findViewById(R.id.building_infos_address_item);
		itemApartmentLayout = (RelativeLayout) findViewById(R.id.building_infos_apartment_layout_item);
		itemRemarks = (RelativeLayout) findViewById(R.id.building_infos_remarks_item);
		itemGallery = (RelativeLayout) findViewById(R.id.building_infos_gallery_item);

		bigImage = (ImageView) findViewById(R.id.building_infos_big_image);

		btnAppointment = (ImageButton) findViewById(R.id.building_infos_btn_appointment);
		btnPhone = (ImageView) findViewById(R.id.building_infos_btn_number);

		textBuildingName = (TextView) findViewById(R.id.building_infos_text_building_name);
		textBuildingInfo = (TextView) findViewById(R.id.building_infos_text_building_info);
		textBuildingPrice = (TextView) findViewById(R.id.building_infos_text_building_price);
		textPhone = (TextView) findViewById(R.id.building_infos_text_number);
		textAddress = (TextView) findViewById(R.id.building_infos_text_address);
		textApartmentLayout = (TextView) findViewById(R.id.building_infos_text_apartment_layout);
		textRemarks = (TextView) findViewById(R.id.building_infos_text_remarks);

		image_01 = (ImageView) findViewById(R.id.building_infos_image_01);
		image_02 = (ImageView) findViewById(R.id.building_infos_image_02);

		groupBuyLayout = (LinearLayout) findViewById(R.id.building_infos_group_buy_layout);
		groupBuyLine = (LinearLayout) findViewById(R.id.building_infos_group_buy_line);

		if (sessionManager.isLogin()) {
			itemRemarks.setVisibility(View.VISIBLE);
		} else {
			itemRemarks.setVisibility(View.GONE);
		}

	}

	// 将信息显示在界面上
	public void setInfo() {

		// The phone icon gets a click handler only when the number is not "null", so there is
		// nothing to tap through to a dial.
		if (!mBuildingDetail.buildingNumber.equals("null")) {
			btnPhone.setOnClickListener(itemListener);
		}
		itemAddress.setOnClickListener(itemListener);
		itemApartmentLayout.setOnClickListener(itemListener);
		itemRemarks.setOnClickListener(itemListener);
		itemGallery.setOnClickListener(itemListener);
		btnAppointment.setOnClickListener(itemListener);

		if (sessionManager.isLogin()) {
			itemRemarks.setVisibility(View.VISIBLE);
		} else {
			itemRemarks.setVisibility(View.GONE);
		}

		// 显示大图
		if (mBuildingDetail.pictureUrl.equals("null") || mBuildingDetail.pictureUrl.equals("")) {
			bigImage.setImageResource(R.drawable.images_house);
		} else {
			ImageLoader.getInstance().displayImage("http://www.estate.example" + mBuildingDetail.pictureUrl, bigImage);
		}

		// "1" shows the normal button. "0" disables it for a logged-in user and shows the normal
		// image to a guest, whose tap still goes through because isClickable stays true. Any other
		// value leaves the layout's image.
		if ("1".equals(mCollection.showyuyue)) {
			btnAppointment.setImageResource(R.drawable.btn_appointment);
		} else if ("0".equals(mCollection.showyuyue)) {
			if (sessionManager.isLogin()) {
				btnAppointment.setClickable(false);
				btnAppointment.setImageResource(R.drawable.btn_cannot_yuyue);
				isClickable = false;

			} else {
				btnAppointment.setImageResource(R.drawable.btn_appointment);
			}

		}

		textBuildingName.setText(mBuildingDetail.buildingName);
		// An all-zero date-time means no opening date, so a fixed label is shown. Otherwise only
		// the trailing " 00:00:00" is replaced by a suffix: "YYYY-MM-DD 00:00:00" becomes
		// "YYYY-MM-DD开盘", while other times are shown unchanged.
		if (mBuildingDetail.buildingInfo.equals("0000-00-00 00:00:00")) {
			textBuildingInfo.setText("待定");
		} else {
			textBuildingInfo.setText(mBuildingDetail.buildingInfo.replace(" 00:00:00", "开盘"));
		}
		textBuildingPrice.setText(mBuildingDetail.buildingPrice + "元/m²");
		textPhone.setText(mBuildingDetail.buildingNumber);
		textAddress.setText(mBuildingDetail.buildingAddress);
		textApartmentLayout.setText("（共" + mBuildingDetail.houseCount + "种户型 ）");
		if (mBuildingDetail.remark.equals("null")) {
			textRemarks.setText("");
		} else {
			textRemarks.setText(mBuildingDetail.remark);
		}

		// A pipe-separated list of paths; "false" or an empty string means none. split drops
		// trailing empty parts, so "a.jpg|b.jpg" gives two images and "a.jpg|" gives one. Three or
		// more paths fall to the last branch, and both slots get the placeholder.
		if (mBuildingDetail.buildingPictures.equals("false") || mBuildingDetail.buildingPictures.equals("")) {
			image_01.setImageResource(R.drawable.images_house);
			image_02.setImageResource(R.drawable.images_house);
		} else {
			List<String> picUrl = Arrays.asList(mBuildingDetail.buildingPictures.split("\\|"));
			if (picUrl.size() == 1) {
				ImageLoader.getInstance().displayImage("http://www.estate.example" + picUrl.get(0), image_01);
				image_02.setImageResource(R.drawable.images_house);
			} else if (picUrl.size() == 2) {
				ImageLoader.getInstance().displayImage("http://www.estate.example" + picUrl.get(0), image_01);
				ImageLoader.getInstance().displayImage("http://www.estate.example" + picUrl.get(1), image_02);
			} else {
				image_01.setImageResource(R.drawable.images_house);
				image_02.setImageResource(R.drawable.images_house);
			}

		}

		// The group-buy divider is hidden in every case.
		groupBuyLine.setVisibility(View.GONE);

	}

	/**
	 * Toggles the favourite. It asks the database on each click, so the star follows the stored
	 * state: if the record exists it is deleted, otherwise mCollection is saved.
	 */
	View.OnClickListener collectionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMyDatabase.findOneCollection(buildingId) == true) {
				imgCollection.setImageResource(R.drawable.collection_1);
				mMyDatabase.cleanOneCollection(buildingId);
			} else {
				imgCollection.setImageResource(R.drawable.collection_2);
				mMyDatabase.saveOneCollection(mCollection);
			}
		}
	};

	/**
	 * Holds the text sent in a remark post until the server confirms it. Only then is it copied
	 * into textRemarks, so a failed save leaves the shown remark unchanged.
	 */
	String tmpRemark;

	/**
	 * Dispatches on the id of the tapped view. It is attached only in setInfo, so it never runs
	 * before mBuildingDetail is filled.
	 */
	View.OnClickListener itemListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.building_infos_btn_appointment:
				if (isClickable) {
					Intent i = new Intent(BuildingInfoActivity.this, BuildingOrderGalleryActivity.class);
					i.putExtra("BuildingId", buildingId);
					i.putExtra("BuildingName", buildingName);
					startActivity(i);
				}

				break;

			case R.id.building_infos_btn_number:
				// Asks for confirmation first, because ACTION_CALL dials at once instead of
				// opening the dialer.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BuildingInfoActivity.this, R.style.AlertDialogCustom));
				builder.setMessage("是否拨打电话").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						Uri uri = Uri.parse("tel:" + mBuildingDetail.buildingNumber);
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null);
				AlertDialog callDialog = builder.create();
				callDialog.show();
				// The title divider is looked up by name at run time. getIdentifier gives 0 when
				// the name is not found, and findViewById then gives null, so the recolouring is
				// skipped.
				int dividerId1 = callDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider1 = callDialog.findViewById(dividerId1);
				if (divider1 != null) {
					divider1.setBackgroundColor(getResources().getColor(R.color.custom_green));
				}
				break;

			case R.id.building_infos_address_item:

				Intent i1 = new Intent(BuildingInfoActivity.this, BuildingMapActivity.class);
				i1.putExtra("BuildingId", buildingId);
				i1.putExtra("BuildingName", buildingName);
				i1.putExtra("BuildingPosition", mBuildingDetail.buildingPosition);
				startActivity(i1);
				break;

			case R.id.building_infos_apartment_layout_item:
				Intent i2 = new Intent(BuildingInfoActivity.this, BuildingApartmentLayoutActivity.class);
				i2.putExtra("BuildingId", buildingId);
				i2.putExtra("BuildingName", buildingName);
				startActivity(i2);
				break;

			case R.id.building_infos_remarks_item:
				// The editor opens with the remark shown now, so the unchanged case below can be
				// spotted by plain string comparison.
				final EditText et = new EditText(BuildingInfoActivity.this);
				et.addTextChangedListener(new MaxLengthWatcher(BuildingInfoActivity.this, 70, et));
				et.setMinLines(2);
				et.setText(textRemarks.getText().toString());
				et.setBackgroundResource(R.drawable.edit_background);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(BuildingInfoActivity.this, R.style.AlertDialogCustom));
				builder1.setTitle("修改备注信息").setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						// remarks may not contain a single quote or a backslash
						Pattern r = Pattern.compile("'|\\\\");
						Matcher m = r.matcher(input);
						// find matches anywhere in the text, so a single quote or backslash
						// rejects the whole input and no request is sent.
						if (m.find()) {
							Toast.makeText(BuildingInfoActivity.this, "备注不能包含单引号获反斜杠", Toast.LENGTH_SHORT).show();
						} else if (textRemarks.getText().toString().equals(input)) {
							Toast.makeText(BuildingInfoActivity.this, "备注成功！", Toast.LENGTH_SHORT).show();
						} else {
							tmpRemark = input;
							UrlGenerator urlGenerator = new UrlGenerator("addRemark");
							urlGenerator.setParameter("building_id", "" + buildingId);
							// getUserInfo is reached only from the remark row, and that row is
							// visible only when isLogin is true.
							urlGenerator.setParameter("session_id", sessionManager.getUserInfo().getSessionId());
							urlGenerator.setParameter("remark", input);
							Log.v("asdasd", "" + buildingId);
							httpHandler = new HttpTaskHandler(BuildingInfoActivity.this);
							httpHandler.setHttpMethod("post");
							httpHandler.execute(urlGenerator);
						}
					}
				}).setNegativeButton("取消", null);
				AlertDialog remarkDialog = builder1.create();
				remarkDialog.show();
				int dividerId2 = remarkDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider2 = remarkDialog.findViewById(dividerId2);
				if (divider2 != null) {
					divider2.setBackgroundColor(getResources().getColor(R.color.custom_green));
				}
				break;

			case R.id.building_infos_gallery_item:
				Intent i3 = new Intent(BuildingInfoActivity.this, BuildingGalleryActivity.class);
				i3.putExtra("BuildingId", buildingId);
				i3.putExtra("BuildingName", buildingName);
				startActivity(i3);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Results are told apart first by toString: on "error" the spinner is hidden and the star
	 * restored; on "nonetwork" nothing changes. Otherwise the request name's suffix selects the
	 * handling, either the remark save or the building detail.
	 */
	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {

		if (httpTaskResult.toString().equals("error")) {
			mProgressBar.setVisibility(View.GONE);
			if (mCollection.buildingId != -1) {
				btnCollection.setVisibility(View.VISIBLE);
			}
		} else if (!httpTaskResult.toString().equals("nonetwork")) {
			if (httpTaskResult.getMethod().endsWith("addRemark")) {
				Log.v("addRemark", httpTaskResult.getHttpResult());
				try {
					JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
					// Only an add_status of "1" counts as saved. A missing key throws, and the
					// catch below just logs it.
					if (jsonObject.getString("add_status").equals("1")) {
						Toast.makeText(BuildingInfoActivity.this, "备注成功！", Toast.LENGTH_SHORT).show();
						textRemarks.setText(tmpRemark);
					} else {
						Toast.makeText(BuildingInfoActivity.this, "备注失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (httpTaskResult.getMethod().endsWith("buildingDetail")) {
				Log.v("buildingDetail", httpTaskResult.getHttpResult());
				try {
					JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
					// getString throws JSONException if any key is absent, so a response must
					// carry all eleven fields plus "promotion".
					mBuildingDetail.pictureUrl = jsonObject.getString("picture_url");
					mBuildingDetail.buildingName = jsonObject.getString("building_name");
					mBuildingDetail.buildingArea = jsonObject.getString("building_area");
					mBuildingDetail.buildingPosition = jsonObject.getString("building_position");
					mBuildingDetail.remark = jsonObject.getString("remark");
					mBuildingDetail.houseCount = jsonObject.getString("house_count");
					mBuildingDetail.buildingPictures = jsonObject.getString("building_pictures");
					mBuildingDetail.buildingInfo = jsonObject.getString("building_info");
					mBuildingDetail.buildingPrice = jsonObject.getString("building_price");
					mBuildingDetail.buildingNumber = jsonObject.getString("building_number");
					mBuildingDetail.buildingAddress = jsonObject.getString("building_address");
					String tmpPromotion = jsonObject.getString("promotion");
					// "promotion" holds the JSON text of an array, or "null" when there is none.
					// Each element becomes a Promotion tagged with this buildingId and is appended
					// to promotionList.
					if (!tmpPromotion.equals("null")) {
						JSONArray jsonArray = new JSONArray(tmpPromotion);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							Promotion item = new Promotion();
							item.buildingId = buildingId;
							item.promotionId = temp.getInt("promotion_id");
							item.promotionName = temp.getString("promotion_name");
							mBuildingDetail.promotionList.add(item);
						}
					}

					mProgressBar.setVisibility(View.GONE);
					if (mCollection.buildingId != -1) {
						btnCollection.setVisibility(View.VISIBLE);
					}
					// The old cached rows for this building are deleted before saving, so the
					// offline path in onCreate finds one current copy of the detail and its
					// promotions.
					MyDatabase.cleanOneBuildingInfoItem(buildingId);
					mMyDatabase.saveOneBuildingInfoItem(mBuildingDetail);
					MyDatabase.cleanOnePromotionItem(buildingId);
					mMyDatabase.saveOnePromotionItem(mBuildingDetail.promotionList);
					// On a JSONException nothing from here on runs: the page is not filled, and the
					// catch hides the spinner and says so.
					setInfo();
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(BuildingInfoActivity.this, "你访问的内容异常", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

}
