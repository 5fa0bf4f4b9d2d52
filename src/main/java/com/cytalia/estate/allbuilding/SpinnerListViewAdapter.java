/*
 * Shows a list of option strings as platform single-choice rows and checks the row whose position
 * equals selectedIndex; setInfo stores both values but does not redraw, so it must be called
 * before the adapter is attached or be followed by notifyDataSetChanged.
 */
package com.cytalia.estate.allbuilding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * 筛选选项列表。The row at selectedIndex is shown checked.
 */
public class SpinnerListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int selectedIndex;
	private List<String> items;

	public SpinnerListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * items may be null, which shows no rows.
	 */
	public void setInfo(int selectedIndex, List<String> items) {
		this.selectedIndex = selectedIndex;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(items.get(position));
		// Set on every row, checked or not, because a recycled row would otherwise keep the check
		// of an earlier position; an index outside the list checks no row.
		text.setChecked(position == selectedIndex);
		return convertView;
	}
}
