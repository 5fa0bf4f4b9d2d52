/*
 * Shows a list of property buildings backed by a server request, with three dropdown filters
 * (region, type, price range) and a keyword search in a custom title bar. On creation the list is
 * filled from the local database cache, and each onResume then resets the filters and requests the
 * full list. Every request is built with UrlGenerator and run by a fresh HttpTaskHandler stored in
 * the shared httpTaskHandler field. All results come back through OnHttpTaskComplete, which sends
 * them on by method name. Filter option lists are fetched lazily the first time their panel opens.
 * Tapping a row opens BuildingInfoActivity with that row's fields.
 */
package com.cytalia.estate.allbuilding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cytalia.estate.MainActivity;
import com.cytalia.estate.R;
import com.cytalia.estate.bean.BuildingItem;
import com.cytalia.estate.bean.BuildingItemSurface;
import com.cytalia.estate.common.AlertDialogManager;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllBuildingActivity extends Activity implements OnHttpTaskExecuteListener{
	
	//筛选页面的按钮
	private  ImageView imgRegion ;
	private  ImageView imgClass ;
	private  ImageView imgPrice;
	private  ImageView arrowRegion ;
	private  ImageView arrowClass ;
	private  ImageView arrowPrice ;
	private  RelativeLayout btnRegion;
	private  RelativeLayout btnClass;
	private  RelativeLayout btnPrice ;
	private  TextView txtRegion;
	private  TextView txtClass;
	private  TextView txtPrice;
	
	private ListView screeningListView;
	private SpinnerListViewAdapter listViewAdapter;
	private RelativeLayout screeningLayout;
	private TextView screeningTitle ;
	
	/**网络请求对象**/
	HttpTaskHandler httpTaskHandler;
	UrlGenerator url;

	/**所有楼盘数据**/
	BuildingItemSurface mBuildingItems;
	private AllBuildingListAdapter listAdapter;
	MyDatabase mMyDatabase;
	
	private List<String> mAllRegion;
	private List<String> mAllClass;
	private List<String> mPrice;
	/**
	 * Indexes into mAllRegion, mAllClass and mPrice. Index 0 is the placeholder entry put in front
	 * of each list in OnHttpTaskComplete, so 0 means no filter, and updateList then leaves that
	 * parameter out.
	 */
	private int currentRegion = 0;
	private int currentClass = 0;
	private int currentPrice = 0;

	/**
	 * Holds which filter panel is open, always one of the SCREENING_ constants below. Toggle
	 * clicks, the back key and the option callbacks all read it.
	 */
	private int screeningStatue = 0 ;
	public static final int SCREENING_NO = 0;
	public static final int SCREENING_REGION = 1;
	public static final int SCREENING_CALSS = 2;
	public static final int SCREENING_PRICE= 3;
	
	private ListView list ;
	
	ProgressBar mProgressBar;
	
	//自定义ActionBar
	RelativeLayout fakeActionBar;
	RelativeLayout searchView;
	EditText editSearch;
	ImageButton btnSearch;
	ImageButton btnSearchCancel;
	InputMethodManager imm;
	TextView title;
	
	//自定义ActionBar操作标志
	boolean isSearchViewShow = false;
	/**
	 * True while the list shows keyword search results. Closing the search view then reloads the
	 * filtered list, and OnHttpTaskComplete skips the cache write.
	 */
	boolean isSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏系统ActionBar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_building);
		//友盟更新检查
		UmengUpdateAgent.update(this);
		
		//初始化自定义ActionBar
		initActionBar();
		// init must run before the next lines, because it creates mBuildingItems and listAdapter,
		// which the cached items are put into.
		init();	
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mMyDatabase = new MyDatabase(this);  
		// Shows the last unfiltered list saved in the database right away. onResume replaces it
		// once the network reply arrives.
		mBuildingItems.buildingItems = mMyDatabase.findAllBuildingItems();  
		 
		listAdapter.setInfo(mBuildingItems);
		list.setAdapter(listAdapter);
		
		
	}
	@Override
	protected void onResume() {
		searchView.setVisibility(View.GONE);
		isSearchViewShow = false;
		editSearch.setText("");
		
		// 筛选页面恢复默认
		currentRegion = 0;
		currentClass = 0;
		currentPrice = 0;
		txtRegion.setText("按区域");
		txtClass.setText("按类型");
		txtPrice.setText("按价格区间");
		screeningLayout.setVisibility(View.GONE);
		screeningStatue = SCREENING_NO;
		// With SCREENING_NO this only resets the toggle icons and hides the arrows, so the screen
		// returns to its closed state each time it is resumed.
		setScreeningPage(screeningStatue);
		
		// The handler made here is what the filter click listener calls isNetworkConnected on, so
		// those clicks depend on onResume having run first.
		httpTaskHandler = new HttpTaskHandler(this);
		if (httpTaskHandler.isNetworkConnected(this)) {
			
			url = new UrlGenerator("getAllItems");
			url.setParameter("session_id", "session_id");
			SessionManager sessionmanager = SessionManager.getInstance(this);
			url.setParameter("session_id", sessionmanager.getUserInfo().getSessionId());
			// The reply arrives in OnHttpTaskComplete under getAllItems. With no filter and no
			// search active, that branch also rewrites the local cache.
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
			
		}else{
			Log.v("nonetwork", "error");
			mProgressBar.setVisibility(View.GONE);
			new AlertDialogManager().showNoNetDialog(AllBuildingActivity.this,false);
		}
		super.onResume();
		//百度统计sdk
		StatService.onPageStart(this, "房源");
	}
	@Override
	protected void onPause() {
		super.onPause();
		//百度统计sdk
		StatService.onPageEnd(this, "房源");
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only the handler stored last is cancelled. Each request replaces the field, so an
		// earlier request that is still running is not reached here.
		if(httpTaskHandler!=null){
			httpTaskHandler.cancel(true);
		}
	}
	
	/**
	 * 初始化自定义ActionBar
	 */
	public void initActionBar(){
		
		mProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		//自定义ActionBar布局初始化
		fakeActionBar = (RelativeLayout)findViewById(R.id.fake_action_bar);
		ViewGroup.LayoutParams params = fakeActionBar.getLayoutParams();
		//设置自定义ActionBar的高度，适应于不同的手机大小
		if(MainActivity.actionBarHeight!=0){
			params.height = MainActivity.actionBarHeight;
		}else{
			params.height = (int)Utils.convertDpToPixel(47,this); 
		}
		fakeActionBar.setLayoutParams(params);

		//搜索按钮，打开搜索编辑框
		btnSearch = (ImageButton)findViewById(R.id.search_action_bar_btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //收起筛选选项
				screeningLayout.setVisibility(View.GONE);
				screeningStatue = SCREENING_NO;
				setScreeningPage(screeningStatue);
				
				//展开搜索编辑框
				if(!isSearchViewShow){
					isSearchViewShow = true;
					searchView.setVisibility(View.VISIBLE);
				}else{
					String keyword = editSearch.getText().toString();
					if(keyword.equals("")){
						searchView.setVisibility(View.GONE);
						isSearchViewShow = false;
						editSearch.setText("");
						if(isSearch){
							updateList();
							isSearch = false;
						}
					}else{	
						//搜索
						if(httpTaskHandler.isNetworkConnected(AllBuildingActivity.this)){
							searchList(keyword);
							// isSearch is set right after the request starts, so it is already
							// true when the reply is handled and the search results are not cached
							// as the full list.
							isSearch =true;
						}else{
							Log.v("nonetwork","error");
							new AlertDialogManager().showNoNetDialog(AllBuildingActivity.this,false);
						}
					}
				}
				
			}
		});
		
		//搜索编辑框动作监听
		searchView = (RelativeLayout)findViewById(R.id.action_bar_btn_search);
		editSearch = (EditText)findViewById(R.id.search_action_bar_edittext);
		editSearch.setOnEditorActionListener(actionListen);
		
		//关闭搜索编辑框
		btnSearchCancel = (ImageButton)findViewById(R.id.search_action_bar_btn_cancel);
		btnSearchCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reloads the filtered list before clearing the flag, so that reply is again
				// treated as a normal list and may be cached.
				if(isSearch){
					updateList();
					isSearch = false;
				}
				imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
				editSearch.setText("");
				searchView.setVisibility(View.GONE);
				isSearchViewShow = false;
			}
		});
	}// initActionBar()//
	
	/** 收起键盘 添加事件监听 **/
    TextView.OnEditorActionListener actionListen = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Accepts a null event for any action id, which is what many keyboards send for an IME
            // action. With a real event, it needs ACTION_DOWN plus either the search action or the
            // Enter key.
            if  ((event ==null ||  event.getAction()== KeyEvent. ACTION_DOWN)
                        &&(actionId== EditorInfo. IME_ACTION_SEARCH ||  event ==null ||  event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
            {
                 switch (v.getId())
                 {
                      case R.id.search_action_bar_edittext:
                    	  // Text typed while the search view is hidden is ignored, and so is empty
                    	  // text. Neither one closes the view the way the search button does.
                    	  if(isSearchViewShow){
	                    	  String keyword = editSearch.getText().toString();
	                    	  if(!keyword.equals("")){
		                    	  if(httpTaskHandler.isNetworkConnected(AllBuildingActivity.this)){
		                    		  searchList(keyword);
		                    		  isSearch =true;
		                    	  }else{
									Log.v("nonetwork","error");
									new AlertDialogManager().showNoNetDialog(AllBuildingActivity.this,false);
								  }
	                    	  }
                    	  }
                           break;
                 }
                 // Returns true for every matching key-down, even when no search ran, so the
                 // keyboard does not apply its own default for that key.
                 return  true;
            }
             return false;
        }
   };// actionListen//
	
    /**
     * 启动网络请求搜索房源
     * @param keyword
     */
   public void searchList(String keyword){
	   imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
	   // A new handler is made for each request and replaces the shared field. OnHttpTaskComplete
	   // cannot tell a search reply from a list reply, because both use the getAllItems method.
	   httpTaskHandler = new HttpTaskHandler(this);
	   
		if (httpTaskHandler.isNetworkConnected(this)) {
			
			url = new UrlGenerator("getAllItems");
			// Only the keyword is sent. Active region, type and price selections are not added to
			// a search request.
			url.setParameter("keyword", keyword);
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		}else{
			Log.v("nonetwork", "error");
		}
   }
	
   public void updateList(){
	   imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
	   httpTaskHandler = new HttpTaskHandler(this);
	   
		if (httpTaskHandler.isNetworkConnected(this)) {
			
			url = new UrlGenerator("getAllItems");
			// Each filter is added only when its index is non-zero. For example, if regions
			// arrived as "A,B", the list is placeholder, A, B, and currentRegion 2 sends region=B.
			if(currentRegion!=0){
				url.setParameter("region", mAllRegion.get(currentRegion));
			}
			if(currentClass!=0){
				url.setParameter("class", mAllClass.get(currentClass));
			}
			if(currentPrice!=0){
				url.setParameter("price", mPrice.get(currentPrice));
			}
			httpTaskHandler.execute(url);
			mProgressBar.setVisibility(View.VISIBLE);
		}else{
			Log.v("nonetwork", "error");
		}
   }// updateList//
	
	/**
	 * 初始化楼盘列表界面
	 */
	public void init(){
		
		//筛选页面的按钮
		imgRegion = (ImageView)findViewById(R.id.screening_img_region);
		imgClass = (ImageView)findViewById(R.id.screening_img_class);
		imgPrice = (ImageView)findViewById(R.id.screening_img_price);
		arrowRegion = (ImageView)findViewById(R.id.images_arrow_region) ;
		arrowClass = (ImageView)findViewById(R.id.images_arrow_class);
		arrowPrice = (ImageView)findViewById(R.id.images_arrow_price);
		btnRegion = (RelativeLayout) findViewById(R.id.screening_btn_region);
		btnClass = (RelativeLayout) findViewById(R.id.screening_btn_class);
		btnPrice = (RelativeLayout) findViewById(R.id.screening_btn_price);
		txtRegion = (TextView)findViewById(R.id.screening_textview_region);
		txtClass = (TextView)findViewById(R.id.screening_textview_class);
		txtPrice = (TextView)findViewById(R.id.screening_textview_price);
		
		title = (TextView)findViewById(R.id.title_txt);

		// 设置按钮点击监听
		title.setOnClickListener(screeningClickListener);

		btnRegion.setOnClickListener(screeningClickListener);
		btnClass.setOnClickListener(screeningClickListener);
		btnPrice.setOnClickListener(screeningClickListener);

		// 暂时没有mBuildings内容
		mBuildingItems = new BuildingItemSurface();
		list = (ListView) findViewById(R.id.allbuilding_list);
		listAdapter = new AllBuildingListAdapter(this,"");
		list.setOnItemClickListener(listener);
		
		screeningLayout = (RelativeLayout)findViewById(R.id.screening_gridview_layout);
		screeningTitle = (TextView)findViewById(R.id.building_screening_title);
		screeningListView = (ListView)findViewById(R.id.allbuilding_screening_list);
		listViewAdapter = new SpinnerListViewAdapter(AllBuildingActivity.this);
		screeningListView.setAdapter(listViewAdapter);
		screeningLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				screeningLayout.setVisibility(View.GONE);
				screeningStatue = SCREENING_NO;
				setScreeningPage(screeningStatue);
			}
		});
		
	}// init()//
	
	/**
	 * 更新筛选页面的列表信息
	 * @param page 信息页面参数
	 */
	public void setScreeningInfo(int page){
		// A new item listener is installed each time so that taps update the right index field.
		// The adapter gets the index currently selected so that row can be marked.
		switch(page){
		case SCREENING_REGION:
			listViewAdapter.setInfo(currentRegion, mAllRegion);
			listViewAdapter.notifyDataSetChanged();
			screeningListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int currentItem, long id) {
					// Saves the chosen index, closes the panel, puts the label back to its default
					// text when index 0 is chosen, and then requests the list again with all three
					// current filters.
					currentRegion = currentItem;
					screeningLayout.setVisibility(View.GONE);
					screeningStatue = SCREENING_NO;
					setScreeningPage(screeningStatue);
					
					if(currentItem!=0){
						txtRegion.setText(mAllRegion.get(currentItem));
					}else{
						txtRegion.setText("按区域");
					}
					updateList();
				}
			});
			break;
		case SCREENING_CALSS:
			listViewAdapter.setInfo(currentClass, mAllClass);
			listViewAdapter.notifyDataSetChanged();
			screeningListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int currentItem, long id) {
					currentClass = currentItem;
					screeningLayout.setVisibility(View.GONE);
					screeningStatue = SCREENING_NO;
					setScreeningPage(screeningStatue);

					if(currentItem!=0){
						txtClass.setText(mAllClass.get(currentItem));
					}else{
						txtClass.setText("按类型");
					}
					updateList();
				}
			});
			break;
		case SCREENING_PRICE:
			listViewAdapter.setInfo(currentPrice, mPrice);
			listViewAdapter.notifyDataSetChanged();
			screeningListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int currentItem, long id) {
					currentPrice = currentItem;
					screeningLayout.setVisibility(View.GONE);
					screeningStatue = SCREENING_NO;
					setScreeningPage(screeningStatue);
					
					if(currentItem!=0){
						txtPrice.setText(mPrice.get(currentItem));
					}else{
						txtPrice.setText("按价格区间");
					}
					updateList();
				}
			});
			break;
		default:
            break;
		}
	}
	
	/**
	 * 设置筛选页面切换图标和列表
	 * @param page 页面表示参数
	 */
	public void setScreeningPage(int page){
		// Changes only the toggle icons and arrow markers for the given panel. Showing or hiding
		// screeningLayout is left to the caller. For an open panel, the adapter gets a null list
		// together with an index.
		switch(page){
		case SCREENING_NO:
			imgRegion.setImageResource(R.drawable.btn_pull_down);
			imgClass.setImageResource(R.drawable.btn_pull_down);
			imgPrice.setImageResource(R.drawable.btn_pull_down);
			arrowRegion.setVisibility(View.INVISIBLE);
			arrowClass.setVisibility(View.INVISIBLE);
			arrowPrice.setVisibility(View.INVISIBLE);
			break;
		case SCREENING_REGION:
			listViewAdapter.setInfo(currentRegion, null);
			listViewAdapter.notifyDataSetChanged();
			imgRegion.setImageResource(R.drawable.btn_put_away);
			imgClass.setImageResource(R.drawable.btn_pull_down);
			imgPrice.setImageResource(R.drawable.btn_pull_down);
			arrowRegion.setVisibility(View.VISIBLE);
			arrowClass.setVisibility(View.INVISIBLE);
			arrowPrice.setVisibility(View.INVISIBLE);
			break;
		case SCREENING_CALSS:
			listViewAdapter.setInfo(currentRegion, null);
			listViewAdapter.notifyDataSetChanged();
			imgRegion.setImageResource(R.drawable.btn_pull_down);
			imgClass.setImageResource(R.drawable.btn_put_away);
			imgPrice.setImageResource(R.drawable.btn_pull_down);
			arrowRegion.setVisibility(View.INVISIBLE);
			arrowClass.setVisibility(View.VISIBLE);
			arrowPrice.setVisibility(View.INVISIBLE);
			break;
		case SCREENING_PRICE:
			listViewAdapter.setInfo(currentRegion, null);
			listViewAdapter.notifyDataSetChanged();
			imgRegion.setImageResource(R.drawable.btn_pull_down);
			imgClass.setImageResource(R.drawable.btn_pull_down);
			imgPrice.setImageResource(R.drawable.btn_put_away);
			arrowRegion.setVisibility(View.INVISIBLE);
			arrowClass.setVisibility(View.INVISIBLE);
			arrowPrice.setVisibility(View.VISIBLE);
			break;
        default:
        	break;
		}
	}

	//标题及区域、类型、价格筛选按钮点击监听
	OnClickListener  screeningClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			
			// No panel opens and nothing resets without a network connection; the no-network
			// dialog is shown instead.
			if (httpTaskHandler.isNetworkConnected(AllBuildingActivity.this)) {

				switch(v.getId()){
				case R.id.screening_btn_region:
					// A second tap on the toggle of the open panel closes it. A tap on any other
					// toggle switches to that panel.
					if(screeningStatue==SCREENING_REGION){
						screeningLayout.setVisibility(View.GONE);
						screeningStatue = SCREENING_NO;
						setScreeningPage(screeningStatue);
					}else{
						screeningStatue = SCREENING_REGION;
						screeningTitle.setText("请选择区域");
						setScreeningPage(screeningStatue);
						screeningLayout.setVisibility(View.VISIBLE);
						// The first opening fetches the options. The reply handler then calls
						// setScreeningInfo with whichever panel is open at that moment. After that
						// the cached list is reused for the rest of this activity's life.
						if(mAllRegion==null){
							httpTaskHandler = new HttpTaskHandler(AllBuildingActivity.this);
							url = new UrlGenerator("getAllRegion");
							httpTaskHandler.execute(url);
						}else{
							setScreeningInfo(screeningStatue);
						}
					}
					break;
				case R.id.screening_btn_class:
					if(screeningStatue==SCREENING_CALSS){
						screeningLayout.setVisibility(View.GONE);
						screeningStatue = SCREENING_NO;
						setScreeningPage(screeningStatue);
					}else{
						screeningStatue = SCREENING_CALSS;
						screeningTitle.setText("请选择类型");
						setScreeningPage(screeningStatue);
						screeningLayout.setVisibility(View.VISIBLE);
						if(mAllClass==null){
							httpTaskHandler = new HttpTaskHandler(AllBuildingActivity.this);
							url = new UrlGenerator("getAllClass");
							httpTaskHandler.execute(url);
						}else{
							setScreeningInfo(screeningStatue);
						}
					}
					break;
				case R.id.screening_btn_price:
					if(screeningStatue==SCREENING_PRICE){
						screeningStatue = SCREENING_NO;
						setScreeningPage(screeningStatue);
						screeningLayout.setVisibility(View.GONE);
					}else{
						screeningStatue = SCREENING_PRICE;
						screeningTitle.setText("请选择价格区间");
						setScreeningPage(screeningStatue);
						screeningLayout.setVisibility(View.VISIBLE);
						if(mPrice==null){
							httpTaskHandler = new HttpTaskHandler(AllBuildingActivity.this);
							url = new UrlGenerator("getPrice");
							httpTaskHandler.execute(url);
						}else{
							setScreeningInfo(screeningStatue);
						}
					}
					break;
				case R.id.title_txt:
					// Tapping the title clears all three filters and their labels and reloads.
					// isSearch and the search box are left as they are.
					currentClass = 0;
					currentRegion = 0;
					txtRegion.setText("按区域");
					currentPrice = 0;
					txtClass.setText("按类型");
					txtPrice.setText("按价格区间");
					screeningLayout.setVisibility(View.GONE);
					screeningStatue = SCREENING_NO;
					setScreeningPage(screeningStatue);
					updateList();
					break;
				}//switch
				
			} else {

				Log.v("nonetwork", "error");
				new AlertDialogManager().showNoNetDialog(
						AllBuildingActivity.this, false);
			}
		}
	};

	//楼盘列表点击启动BuildingInfoActivity
	OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(AllBuildingActivity.this,
					BuildingInfoActivity.class);
			// 传递参数
			intent.putExtra("BuildingId", mBuildingItems.buildingItems.get(position).buildingId);
			intent.putExtra("CollectionId", mBuildingItems.buildingItems.get(position).buildingId);
			intent.putExtra("BuildingName", mBuildingItems.buildingItems.get(position).buildingName);
			intent.putExtra("PictureUrl", mBuildingItems.buildingItems.get(position).pictureUrl);
			intent.putExtra("BuildingArea", mBuildingItems.buildingItems.get(position).buildingArea);
			intent.putExtra("Promotion", mBuildingItems.buildingItems.get(position).promotion);
			intent.putExtra("BuildingProvince", mBuildingItems.buildingItems.get(position).buildingProvince);
			intent.putExtra("BuildingPrice", mBuildingItems.buildingItems.get(position).buildingPrice);
			intent.putExtra("ShowYuyue", mBuildingItems.buildingItems.get(position).show_yuyue);
			
			startActivity(intent);
			MobclickAgent.onEvent(AllBuildingActivity.this, "buildingInfo");  
		}
	};
	
	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		
		// The handler reports failures through the result's string form. A real reply is sent on
		// by the suffix of its method name.
		if(httpTaskResult.toString().equals("error")){
			mProgressBar.setVisibility(View.GONE);
		}else if(httpTaskResult.toString().equals("nonetwork")){
			Log.v("nonetwork", httpTaskResult.getHttpResult());
			mProgressBar.setVisibility(View.GONE);
		}else if (httpTaskResult.getMethod().endsWith("getAllRegion")) {
			Log.v("getAllRegion", httpTaskResult.getHttpResult());
			
			try {
				JSONObject	jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				String regions = jsonObject.getString("regions");
				// The placeholder entry is put in front so that index 0 means no filter. For
				// example, "A,B" becomes a fixed-size list of three entries. If the reply has no
				// regions key, JSONException is caught and mAllRegion stays null, so the next
				// opening asks again.
				mAllRegion = Arrays.asList(("不限,"+regions).split(","));
				
				// Fills whichever panel is open now. If the user has switched to another panel or
				// closed it in the meantime, that panel's own branch runs, or nothing happens.
				setScreeningInfo(screeningStatue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (httpTaskResult.getMethod().endsWith("getAllClass")) {
			Log.v("getAllClass", httpTaskResult.getHttpResult());
			
			try {
				JSONObject	jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				String allclass = jsonObject.getString("class");
				mAllClass = Arrays.asList(("不限,"+allclass).split(","));
				
				setScreeningInfo(screeningStatue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (httpTaskResult.getMethod().endsWith("getPrice")) {
			Log.v("getPrice", httpTaskResult.getHttpResult());
			
			try {
				JSONObject	jsonObject = new JSONObject(httpTaskResult.getHttpResult());
				String price = jsonObject.getString("price");
				mPrice = Arrays.asList(("不限,"+price).split(","));
				
				setScreeningInfo(screeningStatue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (httpTaskResult.getMethod().endsWith("getAllItems")) {
			Log.v("getAllItems", httpTaskResult.getHttpResult());
			
			try {
				JSONObject jsonObject = new JSONObject(
						httpTaskResult.getHttpResult());
				
				// A new container is built instead of clearing the old one, and every item key is
				// required. One missing field sends control to the catch block, which shows the
				// error toast, and the current list stays on screen.
				mBuildingItems = new BuildingItemSurface();
				mBuildingItems.count = jsonObject.getInt("count");
				JSONArray jsonArray = new JSONArray(jsonObject.getString("items"));
				for(int i=0;i<jsonArray.length();i++){
					JSONObject temp = jsonArray.getJSONObject(i);
					BuildingItem item = new BuildingItem();
					item.buildingId = temp.getInt("building_id");
					item.buildingName = temp.getString("building_name");
					item.pictureUrl = temp.getString("picture_url");
					item.buildingArea = temp.getString("building_area");
					item.promotion = temp.getString("promotion");
					item.buildingProvince = temp.getString("building_province");
					item.buildingPrice = temp.getString("building_price");
					item.show_yuyue = temp.getString("show_yuyue");
					mBuildingItems.buildingItems.add(item);
				}
				
				if(mBuildingItems.buildingItems.size()==0){
					Toast.makeText(this, "无楼盘内容！", Toast.LENGTH_SHORT).show();
				}

				// The adapter is set again on the ListView after its data changes, which redraws
				// the list from the first row.
				listAdapter.setInfo(mBuildingItems);

				list.setAdapter(listAdapter);
				mProgressBar.setVisibility(View.GONE);
				
				// 无筛选条件时缓存全部楼盘; a keyword search's rows are not the whole list
				if(currentRegion==0&&currentClass==0&&currentPrice==0&&!isSearch){
					mMyDatabase.clearAllBuildingItems();
					mMyDatabase.saveAllBuildingItems(mBuildingItems.buildingItems);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(this, "你访问的内容异常", Toast.LENGTH_SHORT).show();
			}
			
		} else{
			mProgressBar.setVisibility(View.GONE);
		}
		
	}// HttpTaskCompleted//
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//重写返回键的监听
		boolean isHandled = false;

		// Only the first back press of a held key is handled here. It closes an open filter panel
		// and reports the key as handled. In every other case the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (screeningStatue!=SCREENING_NO) {
				screeningLayout.setVisibility(View.GONE);
				screeningStatue = SCREENING_NO;
				setScreeningPage(screeningStatue);
                isHandled = true;
			} 
		}
		return isHandled;
	}
}// Class//
