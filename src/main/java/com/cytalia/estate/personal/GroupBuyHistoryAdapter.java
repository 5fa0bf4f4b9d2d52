/*
 * Adapts a JSON array to a list view, inflating the given row layout and filling its two text
 * views from each element; a view holder kept in the row's tag saves the lookups when a row is
 * recycled.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytalia.estate.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one row per group buy the customer signed up for: the "group_items" array of the
 * customerDetail reply, each element holding "building_name" and "intent_date" (the date chosen
 * in groupReserve, yyyy-M-d).
 */
public class GroupBuyHistoryAdapter extends BaseAdapter {
	Context mContext;
	int itemLayoutRes;
	JSONArray mArray;
	LayoutInflater inflater;

	public GroupBuyHistoryAdapter(Context context, int itemLayout, JSONArray array) {
		mContext = context;
		itemLayoutRes = itemLayout;
		// The array is held, not copied, so later changes to it show after notifyDataSetChanged.
		mArray = array;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The array must not be null; an empty one gives no rows.
		return mArray.length();
	}

	@Override
	public Object getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes, null);
			viewHolder = new ViewHolder();
			viewHolder.buildingName = (TextView) convertView.findViewById(R.id.building_name);
			viewHolder.intentDate = (TextView) convertView.findViewById(R.id.intent_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = mArray.optJSONObject(position);
		// optString gives an empty string for a missing key, so a row without a date shows blank.
		viewHolder.buildingName.setText(item.optString("building_name"));
		viewHolder.intentDate.setText(item.optString("intent_date"));
		return convertView;
	}

	static class ViewHolder {
		TextView buildingName;
		TextView intentDate;
	}
}
