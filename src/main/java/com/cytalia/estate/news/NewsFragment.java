/*
 * Shows one news category, given by the "class" argument, as a pull-to-refresh XListView whose
 * header holds a top-news carousel. onCreateView first shows items kept by MyDatabase. When there
 * are none it requests the first list page, and in both cases it requests the top-news feed. Every
 * reply comes back through OnHttpTaskComplete, which adds type 10 items to topNews and the others
 * to news, refreshes the list adapter, rebuilds the carousel and ends any running refresh or load.
 * The news and topNews lists are handed by reference to the two adapters, so after that they are
 * changed in place, not replaced.
 */
package com.cytalia.estate.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.NewsItem;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.InterceptViewPager;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.PagingMark;
import com.cytalia.estate.common.UrlGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements
		OnHttpTaskExecuteListener, XListView.IXListViewListener {

	XListView list;
	View header;
	NewsListAdapter listAdapter;
	TopNewsPagerAdapter pagerAdapter;
	TextView txt;
	InterceptViewPager pager;
	PagingMark mark;
	RelativeLayout titleHolder;
	/**
	 * Rows shown by listAdapter; the adapter holds this same list object, so additions appear
	 * after notifyDataSetChanged.
	 */
	List<NewsItem> news;
	List<NewsItem> partnews;
	HttpTaskHandler httpHandler;
	UrlGenerator mUrl;
	MyDatabase database;
	/**
	 * Carousel items with type 10; TopNewsPagerAdapter is given this same list object.
	 */
	List<NewsItem> topNews;
	/**
	 * news_id of the first item in the reply to the first list page, recorded in
	 * OnHttpTaskComplete.
	 */
	String max_id;
	private Handler mHandler;
	private int start = 0;
	private static int refreshCnt = 0;
	
	String page ="0";
	/**
	 * The requested page is page plus pageCount, and pageCount is bumped right after each request
	 * is built: with page "0" the first request asks for page 1 and leaves pageCount at 2, so the
	 * next load-more asks for page 2.
	 */
	int pageCount = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_layout, container,
				false);
		// A rebuilt view starts with an empty list, so paging starts again too.
		pageCount = 1;
		list = (XListView) view.findViewById(R.id.news_list);
		header = inflater.inflate(R.layout.top_news_pager, null);
		titleHolder = (RelativeLayout) header.findViewById(R.id.title_holder);
		pager = (InterceptViewPager) header.findViewById(R.id.pager);
		mark = (PagingMark) header.findViewById(R.id.page_mark);
		txt = (TextView) header.findViewById(R.id.news_title);
		
		
		database = new MyDatabase(this.getActivity().getApplicationContext());
		
		httpHandler = new HttpTaskHandler(this);
		topNews = new ArrayList<NewsItem>();
		news = new ArrayList<NewsItem>();
		list.addHeaderView(header);
		titleHolder.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		mHandler = new Handler();
		
		// Cached items fill the list at once; type 10 items are also copied into topNews but stay
		// in news.
		news = database.findNews();
		if(news.size()>0){
			for(NewsItem newsitem:news){
				// getType must hold an integer string, as parseInt throws otherwise.
				if(Integer.parseInt(newsitem.getType()) == 10){
					topNews.add(newsitem);
				}
			}
			 FillTopNewsData();
			 listAdapter = new NewsListAdapter(
					 this.getActivity(), news, R.layout.news_list_item);
			 list.setAdapter(listAdapter);
			 list.setOnItemClickListener(itemClick);
		}else{
			// With nothing cached, the top feed and the first list page are both fetched; the
			// adapter is set on the still empty list and fills as replies arrive.
			FillTopNewsData();
			 mUrl = new UrlGenerator("NewsListPage");
			 // The "class" argument is required here; NewsPagerAdapter.getItem sets it.
			 Bundle arg = getArguments();
			mUrl.setParameter("class", arg.getString("class"));
			mUrl.setParameter("page", ""+(Integer.parseInt(page)+pageCount));
			pageCount++;
			httpHandler.execute(mUrl);
			listAdapter = new NewsListAdapter(
					 this.getActivity(), news, R.layout.news_list_item);
			 list.setAdapter(listAdapter);
			 list.setOnItemClickListener(itemClick);
		}
	
		
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
	    list.setPullLoadEnable(true);

		return view;
	}
	
	
	/**
	 * Requests the top-news feed for this category on a new HttpTaskHandler; OnHttpTaskComplete
	 * tells its reply apart from list pages by the method name ending in NewsTop.
	 */
	public void FillTopNewsData(){
		
		 //top news
		 mUrl = new UrlGenerator("NewsTop");
		 Bundle arg = getArguments();
		mUrl.setParameter("class", arg.getString("class"));
		new HttpTaskHandler(this).execute(mUrl);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		try {
			JSONObject result = new JSONObject(httpTaskResult.getHttpResult());
			JSONArray items = result.getJSONArray("items");
			
			partnews = new ArrayList<NewsItem>();
          // A top-feed reply replaces the carousel contents, whereas list pages only append.
          if(httpTaskResult.getMethod().endsWith("NewsTop")){
        	  topNews.clear();
          }
			for (int i = 0; i < items.length(); i++) {
				NewsItem item = new NewsItem();
				item.setAddTime(items.getJSONObject(i).getString("add_time"));
				item.setAppPictureTop(items.getJSONObject(i).getString("app_picture_top"));
				item.setDescription(items.getJSONObject(i).getString("description"));
				item.setNewsId(Integer.parseInt(items.getJSONObject(i).getString("news_id")));
				item.setNewsTitle(items.getJSONObject(i).getString("news_title"));
				item.setPictureUrl(items.getJSONObject(i).getString("picture_url"));
				item.setType(items.getJSONObject(i).getString("type"));
				// Items are routed by type, so a list page can also add type 10 items to the
				// carousel.
				if(Integer.parseInt(item.getType()) == 10){
					topNews.add(item);
				}else{
					news.add(item);
				}
				
				if( httpTaskResult.getMethod().endsWith("NewsListPage")){
					// pageCount was already bumped when the request was sent, so pageCount 2 marks
					// the reply to page 1, and i 0 takes its first item.
					if(i==0&&pageCount==2){
						//动态数据
						max_id=items.getJSONObject(i).getString("news_id");
					}
				}
			}
			listAdapter.notifyDataSetChanged();
			if(!topNews.isEmpty())
			{
				// The page marker count is only set when there is more than one item to step
				// through.
				if (topNews.size() > 1) {
					mark.setCount(topNews.size());
				}

				pager.setVisibility(View.VISIBLE);
				titleHolder.setVisibility(View.VISIBLE);

				txt.setText(topNews.get(0).getNewsTitle());
				
				// A new adapter is built on each reply so the carousel's page count follows the
				// current topNews size.
				pagerAdapter = new TopNewsPagerAdapter(this.getActivity(), topNews,
						mark, txt, pager);
				pager.setAdapter(pagerAdapter); 
				pager.setOnPageChangeListener(pagerAdapter);
				// Position 1 is the first real item; position 0 is the wrap copy of the last one.
				pager.setCurrentItem(1,false);
			}
			 
			 // Hides the XListView refresh and load indicators and stamps the refresh time.
			 onLoad();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	

	private boolean newsIsContain(NewsItem item){
		boolean flag = false;
		for(int i=0;i<news.size();i++){
			 NewsItem news_item = news.get(i);
			if(news_item.getNewsId()==item.getNewsId()){
				flag =true;
				break;
			}else{
				flag = false;
			}
		}
		
		return flag;
	}

	private void geneItems() {
	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		list.setRefreshTime(df.format(new Date()));
	}

	@Override
	public void onRefresh() {
		 
		// The list is emptied at once, then reloaded from page 1 after a 500 ms delay on the main
		// thread.
		news.clear();//此处可以通过增加数据库滤除已经存在的数据
		listAdapter.notifyDataSetChanged();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				 mUrl = new UrlGenerator("NewsListPage");
				 Bundle arg = getArguments();
				mUrl.setParameter("class", arg.getString("class"));
				mUrl.setParameter("page", "1");
				
				// Setting pageCount to 2 makes the next load-more ask for page 2 and lets the page
				// 1 reply set max_id again.
				pageCount = 2;
				new HttpTaskHandler(NewsFragment.this).execute(mUrl);
					listAdapter.notifyDataSetChanged();
					
					//新闻热点
                    FillTopNewsData();
					if (pagerAdapter != null) {
						pagerAdapter.notifyDataSetChanged();
					}
			}
		}, 500);

	}

	@Override
	public void onLoadMore() {
		// Asks for the next page two seconds after the user pulls up; its reply is appended to
		// news.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				 mUrl = new UrlGenerator("NewsListPage");
				 Bundle arg = getArguments();
				mUrl.setParameter("class", arg.getString("class"));
				mUrl.setParameter("page", ""+(Integer.parseInt(page)+pageCount));
				pageCount++;
				
				new HttpTaskHandler(NewsFragment.this).execute(mUrl);
					listAdapter.notifyDataSetChanged();
			}
		}, 2000);
		 
	}
	
	

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
			// position counts the two header rows above the news rows; subtracting 2 maps the
			// tapped row back to its index in news.
			intent.putExtra("news_id", news.get(position-2).getNewsId());
			startActivity(intent);
		}

	};
}
