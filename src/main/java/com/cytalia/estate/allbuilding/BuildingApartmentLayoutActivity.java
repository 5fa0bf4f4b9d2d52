/*
 * Shows one building's apartment layouts as a grid of small pictures. Tapping a cell opens a
 * full-screen popup pager of the large pictures. onCreate reads the building id and name from the
 * intent, builds the views and, when the network is up, requests the "house" method.
 * OnHttpTaskComplete parses the JSON reply into mApartmentLayout, then setInfo binds the grid. The
 * grid adapter and the popup adapter are both handed the same list,
 * mApartmentLayout.apartmentLayouts, so a position in the grid is the same position in the pager.
 */
package com.cytalia.estate.allbuilding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.ApartmentLayout;
import com.cytalia.estate.bean.ApartmentLayoutSurface;
import com.cytalia.estate.common.AlertDialogManager;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingApartmentLayoutActivity extends BaseActivity implements OnHttpTaskExecuteListener{

	private GridView mGridView;
	private BuildingApartmentLayoutGridViewAdapter mGridViewAdapter;
	/**
	 * Holds the reply's count and the parsed layouts. init creates it before onCreate starts the
	 * request, so the parser always has a list to add to.
	 */
	private ApartmentLayoutSurface mApartmentLayout;
	HttpTaskHandler httpTaskHandler;

	private int buildingId;
	private String buildingName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_order);

		Intent i = getIntent();
		// Falls back to -1 when the extra is absent, and that -1 is sent as building_id; for
		// example, id 12 becomes building_id=12.
		buildingId = i.getIntExtra("BuildingId", -1);
		buildingName = i.getStringExtra("BuildingName");

		// A null name still concatenates, giving the title "null 戶型".
		super.setUpActionBar(buildingName+" 戶型");
		init();

		httpTaskHandler = new HttpTaskHandler(this);
		// Without a connection no request runs, so OnHttpTaskComplete and setInfo never run and
		// the grid stays empty behind the dialog.
		if (httpTaskHandler.isNetworkConnected(this)) {
			UrlGenerator url = new UrlGenerator("house");
			url.setParameter("building_id", ""+buildingId );
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		}else{
			AlertDialogManager alertDialog = new AlertDialogManager();
			alertDialog.showNoNetDialog(this, true);
		}
	}
	public void init(){
		mApartmentLayout = new ApartmentLayoutSurface();
		mGridView = (GridView) findViewById(R.id.building_order_gridview);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is only created in onCreate; this cancels the request started there once the
		// activity goes away.
		if(httpTaskHandler!=null){
			httpTaskHandler.cancel(true);
		}
	}
	/**
	 * Hides the progress bar, then either warns that the list is empty or binds the grid. With an
	 * empty list no adapter is set and no click listener exists.
	 */
	public void setInfo(){
		mProgressBar.setVisibility(View.GONE);
		if(mApartmentLayout.apartmentLayouts.size()==0){
			Toast.makeText(BuildingApartmentLayoutActivity.this, "没有户型图片！", Toast.LENGTH_SHORT).show();
		}else{
			mGridViewAdapter = new BuildingApartmentLayoutGridViewAdapter(this, mApartmentLayout.apartmentLayouts);
			mGridView.setAdapter(mGridViewAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped position becomes the pager's starting page, so the popup opens on
					// the layout that was tapped.
					showImagePopupView(BuildingApartmentLayoutActivity.this, mApartmentLayout.apartmentLayouts, position);
				}
			});
		}
	}
	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		// Replies whose text is "nonetwork" are dropped, and only replies whose method ends in
		// "house" are parsed here.
		if(!httpTaskResult.toString().equals("nonetwork")){
			if(httpTaskResult.getMethod().endsWith("house")){
				try {
					JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
					// The count is stored but not used for display; the grid uses the list size.
					mApartmentLayout.count = jsonObject.getInt("count");
					// A missing "items" key throws JSONException. Then setInfo never runs; the catch
					// hides the progress bar and says so.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("items"));//获取items值
					// Every item must have all five keys. A missing key throws JSONException,
					// which skips setInfo even though earlier items were already added to the
					// list.
					for(int i=0;i<jsonArray.length();i++){
						JSONObject temp = jsonArray.getJSONObject(i);
						ApartmentLayout item = new ApartmentLayout();
						item.housePicture = temp.getString("house_picture");
						item.house_type = temp.getString("house_type");
						item.houseName = temp.getString("house_name");
						item.houseArea = temp.getString("house_area");
						item.housePicturebig = temp.getString("house_picturebig");
						mApartmentLayout.apartmentLayouts.add(item);
					}
					setInfo();
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(this, "你访问的内容异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Builds a full-screen popup whose pager pages over appLayouts, starting at index. The context
	 * must be an Activity, because it is cast to one to find the content view the popup is shown
	 * over.
	 */
	public void showImagePopupView(Context context,List<ApartmentLayout> appLayouts, int index){
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		final View popupView = layoutInflater.inflate(R.layout.building_gallery_viewpager, null);
		final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rootLayout = (RelativeLayout)popupView.findViewById(R.id.dialog_layout);
		ViewPager mViewPager = (ViewPager) popupView.findViewById(R.id.building_gallery_viewpager);
		BuildingApartmentLayoutPopupAdapter adapter = new BuildingApartmentLayoutPopupAdapter(context, appLayouts);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(index);
		// Focusable, a background drawable and outside-touchable together let the back key and
		// touches outside the content close the popup.
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.showAtLocation((View) ((Activity)context).findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		// A tap on the root layout is the other way to close the popup.
		rootLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

}
