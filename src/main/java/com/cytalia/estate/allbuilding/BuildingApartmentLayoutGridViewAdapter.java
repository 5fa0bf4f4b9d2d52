/*
 * Binds apartment layouts to grid cells, each showing the small picture and a title made of name
 * and area. The list and its size are taken together in the constructor or in setInfo. getCount
 * reports that cached size, so the grid shows exactly that many cells until setInfo is called
 * again.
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
import com.cytalia.estate.bean.ApartmentLayout;
import com.cytalia.estate.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BuildingApartmentLayoutGridViewAdapter extends BaseAdapter{

	private List<ApartmentLayout> apartmentLayouts= new ArrayList<ApartmentLayout>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Cached size of apartmentLayouts; getView indexes the list up to count - 1.
	 */
	private int count;
	public BuildingApartmentLayoutGridViewAdapter(Context context, List<ApartmentLayout> apartmentLayouts){
		mContext=context;
		inflater=LayoutInflater.from(context);
		this.apartmentLayouts = apartmentLayouts;
		count = apartmentLayouts.size();
	}
	public void setInfo(List<ApartmentLayout> apartmentLayouts){
		this.apartmentLayouts = apartmentLayouts;
		count = apartmentLayouts.size();
	}
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; the activity's click handler works from the position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell keeps its views in the ViewHolder tag, so findViewById runs only when a
		// cell is first inflated.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.building_apartment_layout_gridview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.building_apartment_layout_gridview_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.building_apartment_layout_gridview_item_title);
			holder.address = (TextView) convertView.findViewById(R.id.building_apartment_layout_gridview_item_info);
			Utils.setImageViewSize(holder.image);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// org.json returns the text "null" for a JSON null, so both that and an empty path fall
		// back to the bundled placeholder image.
		if(apartmentLayouts.get(position).housePicture.equals("null")||apartmentLayouts.get(position).housePicture.equals("")){
			holder.image.setImageResource(R.drawable.images_house);
		}else{
			ImageLoader.getInstance().displayImage("http://www.estate.example"+apartmentLayouts.get(position).housePicture, holder.image);
		}
		// Every "null" in the name is removed, but the area is not. Name "三房" with area "89" gives
		// "三房(89m²)", and name "null" with area "89" gives "(89m²)".
		holder.title.setText(apartmentLayouts.get(position).houseName.replace("null", "")+"("+apartmentLayouts.get(position).houseArea+"m²)");
		return convertView;
	}
	static class ViewHolder{
		ImageView image;
		TextView title;
		TextView address;
	}
}
