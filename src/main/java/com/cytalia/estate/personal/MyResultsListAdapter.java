/*
 * Binds a list of SalesDetail records to rows of the given layout, showing a date line and a
 * one-line summary per sale. The list passed in is used as is and must not be null, since getCount
 * reads its size directly.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.SalesDetail;

import java.util.List;

public class MyResultsListAdapter extends BaseAdapter {
	List<SalesDetail> mList;
	Context mContext;
	LayoutInflater inflater;
	int itemLayoutRes;

	public MyResultsListAdapter(Context context, int itemLayout,
			List<SalesDetail> list) {
		this.mContext = context;
		this.itemLayoutRes = itemLayout;
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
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
		// Recycled rows keep their TextViews in a ViewHolder tag, so findViewById runs only when a
		// row is first inflated.
		ViewHolder vHolder = null;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout params come from the ListView
			// defaults.
			convertView = inflater.inflate(itemLayoutRes, null);
			vHolder = new ViewHolder();
			vHolder.salesDate = (TextView) convertView.findViewById(R.id.sales_date);
			vHolder.salesDetail = (TextView) convertView
					.findViewById(R.id.sales_detail);
			convertView.setTag(vHolder);
		} else
			vHolder = (ViewHolder) convertView.getTag();
		SalesDetail detail = mList.get(position);
		vHolder.salesDate.setText(detail.getSalesDate());
		// For building "A", 3 units and amount "150" the row reads "A 3套  150万".
		vHolder.salesDetail.setText(detail.getBuildingName() + " "
				+ detail.getSalesCount() + "套" + "  " + detail.getSalesAmount()
				+ "万");
		return convertView;
	}
	static class ViewHolder {
		TextView salesDate, salesDetail;
	}
}
