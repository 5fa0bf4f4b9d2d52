/*
 * Binds NewsItem rows to the given row layout. Each row shows the item's picture, loaded by the
 * shared ImageLoader from the site's base address plus the item's picture path, together with its
 * title, description and add time. It reads the list it was given directly, so the owner's changes
 * show after notifyDataSetChanged.
 */
package com.cytalia.estate.news;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.NewsItem;
import com.cytalia.estate.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	Context mContext;
	List<NewsItem> mlist;
	int resId;
	LayoutInflater inflater;
	private static final String tag = "NewsListAdapter";
	/**
	 * Keeps a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		ImageView image;
		TextView title;
		TextView subTitle;
		TextView date;
	}

	public NewsListAdapter(Context context, List<NewsItem> list,
			int layoutId) {
		mContext = context;
		mlist = list;
		resId = layoutId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the list has no recycled view to hand over.
		if(convertView == null){
			convertView = inflater.inflate(resId, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.news_pic);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.news_sub_title);
			holder.date = (TextView) convertView.findViewById(R.id.news_date);
			Utils.setImageViewSize(holder.image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewsItem item = mlist.get(position);
		Log.i(tag, "http://www.estate-site.example"+item.getPictureUrl());
		// Empty or failed image loads show the images_house drawable.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.images_house).showImageOnFail(R.drawable.images_house).build();
		ImageLoader.getInstance().displayImage("http://www.estate-site.example" + 
				item.getPictureUrl(), holder.image,options);
		holder.title.setText(item.getNewsTitle());
		holder.subTitle.setText(item.getDescription());
		holder.date.setText(item.getAddTime());
		return convertView;
	}
}
