/*
 * Shows customer details grouped into sections. The constructor flattens each CustomerQiangKe into
 * its name as a header row, followed by one row per key and value, and getView picks the row type
 * from each element's class. Values that match the phone pattern turn blue and open a confirmation
 * dialog that calls that number. The very last row uses a second layout and skips the phone check.
 */
package com.cytalia.estate.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.CustomerQiangKe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerQiangkeDescAdapter extends BaseAdapter {
	Context mContext;
	List<CustomerQiangKe> list;
	List<Object> ObjectList;
	String from;
	/**
	 * Must match the whole string, as String.matches does. One form is 1 followed by ten digits,
	 * such as 13800138000. The other is an optional country code, an area code (parentheses
	 * allowed) and a dash, then seven or eight digits, such as 010-12345678.
	 */
	String teleNumber="1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";


	public CustomerQiangkeDescAdapter(Context mContext,List<CustomerQiangKe> list){
		this.mContext = mContext;
		this.list = list;
		ObjectList = new ArrayList<Object>();


		// Flatten each group into its title followed by one single-entry map per field
		for (int i = 0; i < list.size(); i++) {
			ObjectList.add(list.get(i).name);
			// Each entry becomes its own map so that every field takes its own position; fields
			// appear in the map's iteration order.
			Map<String, String> map = list.get(i).KeyValue;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				HashMap<String, String> mapht = new HashMap<String, String>();
				mapht.put(entry.getKey(), entry.getValue());
				ObjectList.add(mapht);
			}
		}
	}

	@Override
	public int getCount() {
		return ObjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// An empty group name gives a blank placeholder view instead of a header. convertView is
		// never reused, so every call builds a fresh view of the right type for its row.
		if (ObjectList.get(position).equals("")) {
			convertView = new View(mContext);
		}else if (ObjectList.get(position).getClass().equals(String.class)) {
			TextView tv=new TextView(mContext);
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#666666"));
			tv.setPadding(15, 15, 0, 15);
			tv.setText(ObjectList.get(position)+"");
			convertView=tv;
		}else{
			final View view=LayoutInflater.from(mContext).inflate(R.layout.activity_qiangkedang_desc_2_item, null);

			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			TextView tv_value=(TextView) view.findViewById(R.id.tv_value);

			@SuppressWarnings("unchecked")
			Map<String,String> map = (Map<String, String>) ObjectList.get(position);
			// Each map holds exactly one entry, so this loop runs once per row.
			for (Map.Entry<String, String> entry : map.entrySet()){
				String name = entry.getKey();
				final String value = entry.getValue();
				tv_name.setText(name+":");
				tv_value.setText(value);
				// This is the last position of the whole list, not of each group. That row uses
				// the alternate layout and returns before the phone check, so a number shown there
				// is not clickable.
				if (position==ObjectList.size()-1) {

					View view2=LayoutInflater.from(mContext).inflate(R.layout.activity_qiangkedang_desc_2_item2, null);

					TextView tv_name2=(TextView) view2.findViewById(R.id.tv_name);
					TextView tv_value2=(TextView) view2.findViewById(R.id.tv_value);
					tv_name2.setText(name+":");
					tv_value2.setText(value);

					return view2;
				}else if (value.matches(teleNumber)){
					tv_value.setTextColor(Color.parseColor("#0000C0"));
					tv_value.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShowAlertDialog(value);
						}
					});
				}
			}
			convertView=view;
		}
		return convertView;
	}

	protected void ShowAlertDialog(final String value) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确定拨打电话"+value+"么?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_CALL places the call directly rather than opening the dialer, and
						// it needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+value));
						mContext.startActivity(intent);
					}
				});

		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
