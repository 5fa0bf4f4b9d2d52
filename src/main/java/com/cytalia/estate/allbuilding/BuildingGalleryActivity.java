/*
 * Shows one building's photo album grouped by picture type, with one action-bar tab and one pager
 * page per type. onCreate reads the id and name, sets up a custom action bar in init and requests
 * "getBuildingPictures". OnHttpTaskComplete groups the items by picture_type into
 * mBuildingPicture.picList and records each type's order in pictureTypes. setInfo then builds the
 * pager and the tabs from that same object. Tabs and pages are kept in step: choosing a tab moves
 * the pager, and swiping selects the tab.
 */
package com.cytalia.estate.allbuilding;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.BuildingPicture;
import com.cytalia.estate.bean.BuildingPictureSuface;
import com.cytalia.estate.common.AlertDialogManager;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingGalleryActivity extends ActionBarActivity implements OnHttpTaskExecuteListener, ActionBar.TabListener{

	ViewPager mViewPager;
	BuildingGalleryAdapter mGalleryAdapter;
	/**
	 * Shared with BuildingGalleryAdapter, which reads pictureTypes and picList from it, so it must
	 * be filled before setInfo creates the adapter.
	 */
	BuildingPictureSuface mBuildingPicture;
	ActionBar actionBar;
	LayoutInflater inflater;
	HttpTaskHandler httpTaskHandler;
	ImageButton back;
	private int buildingId;
	private String buildingName;
	RelativeLayout fakeActionBar;
    TextView title;
    public  ProgressBar mProgressBar;
	SessionManager sessionManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_gallery);

		inflater = LayoutInflater.from(this);
		Intent i = getIntent();
		buildingId = i.getIntExtra("BuildingId", -1);
		buildingName = i.getStringExtra("BuildingName");
		mBuildingPicture = new BuildingPictureSuface();
		mBuildingPicture.buildingId= buildingId;

		// init must come before the request because it assigns mProgressBar, which is shown right
		// after execute.
		init();
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			UrlGenerator url = new UrlGenerator("getBuildingPictures");
			url.setParameter("building_id", ""+buildingId );
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		}else{
			AlertDialogManager alertDialog = new AlertDialogManager();
			alertDialog.showNoNetDialog(this, true);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpTaskHandler!=null){
			httpTaskHandler.cancel(true);
		}
	}
	public void init(){
		actionBar = getSupportActionBar();
		// With no support action bar, no custom title, back button or progress bar is set up.
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// Tab navigation mode is only set on Honeycomb and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			}
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_background));
			// The custom view replaces the default title and brings its own back button, which
			// finishes the activity, and its own progress bar.
			View v = inflater.inflate(R.layout.action_bar_custom_view,null);
			android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(
									android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
									android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
			TextView txt = (TextView) v.findViewById(R.id.action_bar_title);
			ImageView back = (ImageView) v.findViewById(R.id.left_btn);
			mProgressBar=(ProgressBar) v.findViewById(R.id.title_progress_bar);
			txt.setText(buildingName+" 相册");
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			actionBar.setCustomView(v, lp);
		}
	}
	public void setInfo(){
		mGalleryAdapter = new BuildingGalleryAdapter(getSupportFragmentManager(),mBuildingPicture);
		// The pager gets its adapter before any tab is added, because adding the first tab selects
		// it and onTabSelected moves mViewPager.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mGalleryAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});
		// With no types, only the warning is shown and the loop below adds no tabs.
		if(mGalleryAdapter.getCount()<=0){
			Toast.makeText(BuildingGalleryActivity.this, "没有相册图片！", Toast.LENGTH_SHORT).show();
		}
		// Tab i is labelled with type i, the same type that page i shows.
		for (int i = 0; i < mGalleryAdapter.getCount(); i++) {
			actionBar.addTab(
					actionBar.newTab()
							.setText(mGalleryAdapter.getType().get(i))
							.setTabListener(this));
		}
	}
	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		if(!httpTaskResult.toString().equals("nonetwork")){
			if(httpTaskResult.getMethod().endsWith("getBuildingPictures")){
				try {
					JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
					mBuildingPicture.count = jsonObject.getInt("count");
					String tmp = jsonObject.getString("picture_types");
					String[] temp = tmp.split("，");
					// org.json gives the text "null" for a JSON null. In that case no pictures are
					// parsed, pictureTypes stays empty and setInfo shows the empty warning.
					String items = jsonObject.getString("items");//获取items值
					mBuildingPicture.pictureTypes = new ArrayList<String>();
					if(!items.equals("null")){
						JSONArray jsonArray = new JSONArray(jsonObject.getString("items"));//获取items值
						for(int i=0;i<jsonArray.length();i++){
							JSONObject temp1 = jsonArray.getJSONObject(i);
							BuildingPicture item = new BuildingPicture();
							item.pictureUrl = temp1.getString("picture_url");
							item.pictureType = temp1.getString("picture_type");
							item.pictureUrlbig = temp1.getString("picture_url1");
							// The first picture of a type creates its list and appends the type to
							// pictureTypes, so types are ordered by first appearance. For example,
							// types A, B, A give pictureTypes [A, B], with two pictures under A
							// and one under B.
							List<BuildingPicture> tmpList = mBuildingPicture.picList.get(item.pictureType);
							if(tmpList==null){
								tmpList = new ArrayList<BuildingPicture>();
								tmpList.add(item);
								mBuildingPicture.picList.put(item.pictureType, tmpList);
								mBuildingPicture.pictureTypes.add(item.pictureType);
							}else{
								tmpList.add(item);
								mBuildingPicture.picList.put(item.pictureType, tmpList);
							}
						}
					}
					setInfo();
					// The progress bar is hidden here after a successful parse, and in the catch
					// on JSONException.
					mProgressBar.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(this, "你访问的内容异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Moves the pager to the chosen tab's index, which matches the page index.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

}
