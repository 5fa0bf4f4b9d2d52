/*
 * Feeds a list of customers to a list view, one platform single-choice row each with the name and
 * phone number side by side; setInfo replaces the list and redraws, and the list view itself
 * tracks which row is checked.
 */
package com.cytalia.estate.allbuilding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.cytalia.estate.bean.CustomerBuyInfo;

import java.util.List;

/**
 * 预约时选择客户的列表：one single-choice row per customer, name and phone.
 */
public class BuildingOrderSubmiCustomerListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CustomerBuyInfo> listInfo;

	public BuildingOrderSubmiCustomerListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setInfo(List<CustomerBuyInfo> listInfo) {
		this.listInfo = listInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setInfo is called, or after it is given null, the list shows no rows.
		return listInfo == null ? 0 : listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		// The cast below holds because the root of the platform single-choice row layout is a
		// CheckedTextView; another layout would need a lookup by id.
		CustomerBuyInfo info = listInfo.get(position);
		((CheckedTextView) convertView).setText(info.getCustomerName() + "  " + info.getCustomerCall());
		return convertView;
	}
}
