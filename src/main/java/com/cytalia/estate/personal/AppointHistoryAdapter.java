/*
 * Binds AppointmentHistory records to rows of a caller-chosen layout. Each row shows the building
 * name, appointment time and arrival status, and row views are reused through a ViewHolder stored
 * in the view's tag.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.AppointmentHistory;
import com.cytalia.estate.common.ContextUtil;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;

import java.util.List;

public class AppointHistoryAdapter extends BaseAdapter {
	UrlGenerator url;
	HttpTaskHandler httpHandler;
	String customerId;
	Context mContext;
	int itemLayoutRes;
	List<AppointmentHistory> mList;
	LayoutInflater inflater;
	SessionManager session;

	@Override
	public int getCount() {
		// mList must be non-null. It is the caller's list reference, so later changes to it show
		// after notifyDataSetChanged.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Records are not exposed here: every position gives null, and getItemId gives 0.
		return null;
	}

	public void setCustomerId(String cusId) {
		this.customerId = cusId;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public AppointHistoryAdapter(Context context, int itemLayout, List<AppointmentHistory> list) {
		mContext = context;
		itemLayoutRes = itemLayout;
		mList = list;
		inflater = LayoutInflater.from(context);
		session = ContextUtil.session;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes, null);
			viewHolder = new ViewHolder();
			viewHolder.buildingName = (TextView) convertView.findViewById(R.id.building_name);
			viewHolder.appDate = (TextView) convertView.findViewById(R.id.app_date);
			viewHolder.isArrival = (TextView) convertView.findViewById(R.id.arrival_label);
			// The tag keeps the holder, so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AppointmentHistory item = mList.get(position);
		viewHolder.buildingName.setText(item.getBuildingName());
		viewHolder.appDate.setText(item.getAppointTime());
		viewHolder.isArrival.setText(item.getArrivalStatus());

		return convertView;
	}

	/**
	 * Caches the three TextViews of one row; it is built once per inflated view.
	 */
	static class ViewHolder {
		TextView buildingName;
		TextView appDate;
		TextView isArrival;

	}
}
