package com.cytalia.estate.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a single row holding a message, used in place of a list that came back empty.
 */
public class ErrorAdapter extends BaseAdapter {
	Context mContext;
	String message;
	LayoutInflater inflater;

	public ErrorAdapter(Context context, String message) {
		this.mContext = context;
		this.message = message;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return message;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(message);
		return convertView;
	}

}
