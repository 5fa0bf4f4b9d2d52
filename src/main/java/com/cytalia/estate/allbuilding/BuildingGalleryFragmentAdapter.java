/*
 * Binds the pictures of one type to grid cells, showing the thumbnail from pictureUrl, or the
 * placeholder when that path is "null" or empty. The list and its size are set together in the
 * constructor or in setInfo, and getCount reports that cached size.
 */
package com.cytalia.estate.allbuilding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.BuildingPicture;
import com.cytalia.estate.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BuildingGalleryFragmentAdapter extends BaseAdapter{

	private List<BuildingPicture> picList= new ArrayList<BuildingPicture>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Cached list size; getView indexes picList from 0 to count - 1.
	 */
	private int count;
	public BuildingGalleryFragmentAdapter(Context context,List<BuildingPicture> picList){
		mContext=context;
		inflater=LayoutInflater.from(context);
		this.picList = picList;
		count = picList.size();
	}
	/**
	 * Replaces the list and recomputes the count in one step, so the count never runs past the end
	 * of the new list.
	 */
	public void setInfo(List<BuildingPicture> picList){
		this.picList = picList;
		count = picList.size();
	}
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; the fragment's click handler passes the position and its
		// own list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled cells keep their views in the ViewHolder tag, so only newly inflated cells call
		// findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.building_gallery_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.building_gallery_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.building_gallery_item_title);
			holder.address = (TextView) convertView.findViewById(R.id.building_gallery_item_address);
			Utils.setImageViewSize(holder.image);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// org.json returns the text "null" for a JSON null, so that case and an empty path both
		// show the placeholder.
		if(picList.get(position).pictureUrl.equals("null")||picList.get(position).pictureUrl.equals("")){
			holder.image.setImageResource(R.drawable.images_house);
		}else{
			ImageLoader.getInstance().displayImage("http://www.estate.example"+picList.get(position).pictureUrl, holder.image);
		}
		return convertView;
	}
	static class ViewHolder{
		ImageView image;
		TextView title;
		TextView address;
	}
}
