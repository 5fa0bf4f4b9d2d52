/*
 * Runs the top-news carousel as an endless loop over mList. With more than one item it adds a copy
 * of the last item before the first and a copy of the first after the last. When scrolling stops
 * on either copy it jumps without animation to the matching real page, so swiping past either end
 * wraps around. The same position-to-item mapping drives the image, the click target, the title
 * text and the marker index.
 */
package com.cytalia.estate.news;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.NewsItem;
import com.cytalia.estate.common.PagingMark;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopNewsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

	Context mContext;
	List<NewsItem> mList;
	LayoutInflater inflater;
	PagingMark mMark;
	TextView mText;
	ViewPager viewPager;
	private static final String tag = "NewsPagerAdapter";

	
	 public TopNewsPagerAdapter(Context context,List<NewsItem> list,PagingMark mark,TextView text,ViewPager viewpage)
	 {
		 mContext = context;
		 mList = list;
		 mMark = mark;
		 mText = text;
		 inflater = LayoutInflater.from(context);
		 viewPager = viewpage;
	 }
	 
	 
	 
	@Override
	public int getCount() {
		// For 3 items this gives 5 pages: page 0 shows item 2, pages 1 to 3 show items 0 to 2, and
		// page 4 shows item 0. A single item gets one page and no wrap copies.
		return mList.size() != 1 ? mList.size() + 2 : mList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		
		
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		ImageView view = new ImageView(mContext);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.images_house).showImageOnFail(R.drawable.images_house).build();

		if(mList.isEmpty())
		{
			return null;
		}
		else 
		{
			// Page 0 is the copy of the last item; the size 1 test below sends the only page of a
			// one-item list to item 0.
			if(position == 0)
			{
				
				
				ImageLoader.getInstance().displayImage("http://www.estate-site.example"+mList.get(mList.size() - 1).getAppPictureTop(), view,options);
			}
			else if(position == mList.size() + 1 || mList.size() == 1)
			{
				ImageLoader.getInstance().displayImage("http://www.estate-site.example"+mList.get(0).getAppPictureTop(), view,options);
				
				
			}
			else
			{
				ImageLoader.getInstance().displayImage("http://www.estate-site.example"+mList.get(position - 1).getAppPictureTop(), view,options); 
			}
			((ViewPager)container).addView(view,0);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    
					Intent intent = new Intent(mContext, NewsDetailActivity.class);
					int index;
					// Same mapping as the image choice, so the detail screen opens for the item
					// the page shows.
					if(position == 0){
						index = mList.size() - 1;
					}else if(position == mList.size() + 1){
						index = 0;
					}else{
						index = position - 1;
					}
					intent.putExtra("news_id", mList.get(index).getNewsId());
					mContext.startActivity(intent);
				}
			});
		}
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}



	@Override
	public void onPageScrollStateChanged(int state) {
		if(state == ViewPager.SCROLL_STATE_IDLE)
		{
			int curIndex = viewPager.getCurrentItem();
			// endIndex is the last real page: count 5 gives 3.
			int endIndex = viewPager.getAdapter().getCount() - 2;
			if(curIndex == 0)
			{
				// Stopping on page 0, the copy of the last item, jumps to the real last item;
				// stopping on the trailing copy jumps to page 1.
				viewPager.setCurrentItem(endIndex,false);
			}
			else if(curIndex > endIndex)
			{
				viewPager.setCurrentItem(1, false);
			}
		} 
		
		
	}



	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}



	@Override
	public void onPageSelected(int position) {
		if(!mList.isEmpty())
		{
		   // Sets marker and title for the item the page shows, mapping the two wrap pages as
		   // instantiateItem does; for 3 items, page 4 selects index 0 and its title.
		   if(position == 0)
		   {
			   mMark.setIndex(mList.size() - 1);
			   mText.setText(mList.get(mList.size() -  1).getNewsTitle());
		   }
		   else if(position == getCount() - 1)
		   {
			   mMark.setIndex(0);
			   mText.setText(mList.get(0).getNewsTitle());
		   }
		   else
		   {
			   mMark.setIndex(position - 1);
			   mText.setText(mList.get(position - 1).getNewsTitle());
		   }
		   
		 
		}
	}



}
