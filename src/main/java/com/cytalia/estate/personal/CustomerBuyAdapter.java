/*
 * Shows customer rows with a name and three detail columns; the from tag given at construction
 * decides what some of them hold. When from is "warning", a customer whose isNew is "1" gets a red
 * "new" marker rendered from HTML, and the third column shows spacetime instead of the payment
 * status. Whatever from is, the first two columns show the reserve and arrival counts.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.CustomerBuyInfo;
import com.cytalia.estate.utils.StringUtil;

import java.util.List;

public class CustomerBuyAdapter extends BaseAdapter{

	LayoutInflater inflater;
	Context mContext;
	List<CustomerBuyInfo> mList;

	int resId;
	String from;
	public CustomerBuyAdapter(Context context,List<CustomerBuyInfo> list,int layoutId,String from){
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.mList = list;
		this.resId = layoutId;
		this.from = from;
	}
	@Override
	public int getCount() {
		// The list must be non-null, because its size is read without a check.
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
		ViewHolder viewHolder;
		if(convertView==null){
			convertView = inflater.inflate(resId, null);
			viewHolder = new ViewHolder();
			viewHolder.customerName = (TextView)convertView.findViewById(R.id.customer_name);
			viewHolder.customerDetail1 = (TextView)convertView.findViewById(R.id.customerDetail1);
			viewHolder.customerDetail2 = (TextView)convertView.findViewById(R.id.customerDetail2);
			viewHolder.customerDetail3 = (TextView)convertView.findViewById(R.id.customerDetail3);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		CustomerBuyInfo customerBuyInfo = mList.get(position);
		// Any from other than "warning" takes the plain path. from must not be null, since equals
		// is called on it.
		if(!from.equals("warning")){
			viewHolder.customerName.setText(customerBuyInfo.getCustomerName().equals("null")?"":customerBuyInfo.getCustomerName());
		}else{
			// Only this branch passes the name through Html.fromHtml, which turns the appended
			// marker into styled text.
			if(customerBuyInfo.getIsNew().equals("1")){
				// A name of "null" shows as empty; the "new" marker is appended either way.
				Spanned customerName = Html.fromHtml((customerBuyInfo.getCustomerName().equals("null")?"":customerBuyInfo.getCustomerName())+StringUtil.setTextRedColor("new"));
				viewHolder.customerName.setText(customerName);
			}else{
				viewHolder.customerName.setText(customerBuyInfo.getCustomerName().equals("null")?"":customerBuyInfo.getCustomerName());
			}
		}
		if(!from.equals("warning")){
			// Concatenating with "" makes each value a String, so a numeric count is never taken
			// by setText as a resource id.
			viewHolder.customerDetail1.setText(""+customerBuyInfo.getReserveCount());
			viewHolder.customerDetail2.setText(""+customerBuyInfo.getArrivalCount());
			viewHolder.customerDetail3.setText(""+customerBuyInfo.getPaymentStatus());
		}else{
			viewHolder.customerDetail1.setText(""+customerBuyInfo.getReserveCount());
			viewHolder.customerDetail2.setText(""+customerBuyInfo.getArrivalCount());
			viewHolder.customerDetail3.setText(""+customerBuyInfo.getSpacetime());
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView customerName;
		TextView customerDetail1;
		TextView customerDetail2;
		TextView customerDetail3;
		TextView customerRemark;
	}

}
