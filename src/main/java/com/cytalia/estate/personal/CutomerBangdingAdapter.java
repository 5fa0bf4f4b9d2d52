/*
 * Binds building-binding records to rows showing the building name and a display time. Right after
 * inflation, before any red is applied, the ViewHolder captures each text view's own
 * ColorStateList. getView uses these to switch a reused row between the marked look and the
 * layout's default look.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.CustomerBangdingItem;

import java.util.List;

public class CutomerBangdingAdapter extends BaseAdapter{
	Context mContext;
	List<CustomerBangdingItem> CustomerList;
	
	public CutomerBangdingAdapter(Context mContext,List<CustomerBangdingItem> CustomerList){
		this.mContext = mContext;
		this.CustomerList = CustomerList;
	}
	@Override
	public int getCount() {
		// The list must be non-null, because its size is read without a check.
		return CustomerList.size();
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
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.activity_customerbanding_item, null);
			holder=new ViewHolder();
			holder.tv_building_name=(TextView) convertView.findViewById(R.id.tv_building_name);
			holder.tv_building_time=(TextView) convertView.findViewById(R.id.tv_building_time);
			// These are captured before any setTextColor call, so they are the layout's own
			// colours, including their state variants.
			holder.nameColors=holder.tv_building_name.getTextColors();
			holder.timeColors=holder.tv_building_time.getTextColors();
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		
		// isMake must be non-null, since equals is called on it.
		CustomerBangdingItem item = CustomerList.get(position);
		// An isMake value of "1" marks the row by turning both texts red; other rows get the
		// layout's colours back, as a recycled row may have been marked.
		if (item.isMake.equals("1")) {
			holder.tv_building_name.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.tv_building_time.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			holder.tv_building_name.setTextColor(holder.nameColors);
			holder.tv_building_time.setTextColor(holder.timeColors);
		}
		// Text is set on every bind, so a recycled row never shows stale values.
		holder.tv_building_name.setText(item.building_name);
		holder.tv_building_time.setText(item.showtime);
			
		return convertView;
	}
	static class ViewHolder{
		TextView tv_building_time;
		TextView tv_building_name;
		ColorStateList nameColors, timeColors;
	}
}
