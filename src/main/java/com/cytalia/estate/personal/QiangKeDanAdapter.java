/*
 * Flattens date groups into one row list, where each group becomes a "date,count" String header
 * followed by its QiangKe entries, and getView chooses the header or entry layout by the row's
 * class. Dates in both kinds of row are shown relative to today through checkOutDate. Tapping an
 * entry depends on the from string given at construction: it either opens QiangkeDanDescActivity
 * with the entry id, or asks for confirmation and then passes the id to the QiangKeInterface
 * listener. After SetList, notifyDataSetChanged has to be called, because that is what rebuilds
 * the rows.
 */
package com.cytalia.estate.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.QiangKeInfo;
import com.cytalia.estate.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class QiangKeDanAdapter extends BaseAdapter{
	Context mContext;
	List<QiangKeInfo> list;
	/**
	 * Flattened rows that getCount and getView index into: String headers of the form "date,count"
	 * mixed with QiangKeInfo.QiangKe entries.
	 */
	List<Object> ObjectList;
	LinkedHashMap<String, List> hashMap;
	String from;
	QiangKeInterface qiangkeListener;
	public QiangKeDanAdapter(Context context,List<QiangKeInfo> list,String from,QiangKeInterface qiangkeListener) {
		super();
		this.mContext = context;
		this.list = list;
		this.from = from;
		this.qiangkeListener = qiangkeListener;
		initList();
	}
	/**
	 * Two groups holding 2 and 1 entries give 5 rows: header, entry, entry, header, entry. Each
	 * header's count is the group's size at the time the list is built.
	 */
	public void initList(){
		ObjectList = new ArrayList<>();
		for(int i=0;i<list.size();i++){
			ObjectList.add(list.get(i).date+","+list.get(i).Qiangkes.size());
			for(int j=0;j<list.get(i).Qiangkes.size();j++){
				ObjectList.add(list.get(i).Qiangkes.get(j));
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View item ;
		// Only headers are Strings, so every other row is cast to QiangKe in the else branch.
		if(ObjectList.get(position).getClass().equals(String.class)){
		item = LayoutInflater.from(mContext).inflate(R.layout.activity_lijiqiangke_title, null);
		TextView tv_time = (TextView)item.findViewById(R.id.tv_time);
		TextView tv_nums = (TextView)item.findViewById(R.id.tv_nums);
		String timenum = (String) ObjectList.get(position);
		// A dur of 0 shows the today label and -1 the yesterday label; any other offset, past or
		// future, shows the raw date part before the comma.
		int dur = checkOutDate(timenum.split(",")[0]);
		if(dur == 0){
			tv_time.setText("今天");
		}else if(dur == -1){
			tv_time.setText("昨天");
		}else{
			tv_time.setText(timenum.split(",")[0]);
		}
		tv_nums.setText(timenum.split(",")[1]);
		}else{
			// convertView is not reused, so each call inflates and fills a new row.
			item =  LayoutInflater.from(mContext).inflate(R.layout.activity_lijiqiangke_item, null);
			TextView tv_name = (TextView)item.findViewById(R.id.tv_name);
			TextView tv_time_2 = (TextView)item.findViewById(R.id.tv_time_2);
			TextView tv_desc = (TextView)item.findViewById(R.id.tv_desc);
			FlowLayout ll_stick = (FlowLayout)item.findViewById(R.id.ll_stick);
			final QiangKeInfo.QiangKe qiangke = (QiangKeInfo.QiangKe) ObjectList.get(position);
			tv_name.setText(qiangke.name);
			// Only entries dated today show their time; all others show their date.
			int dur = checkOutDate(qiangke.date);
			if(dur == 0){
				tv_time_2.setText(qiangke.time);
			}else{
				tv_time_2.setText(qiangke.date);
			}
			tv_desc.setText(qiangke.sex +"    "+qiangke.address);
			
			// Builds one rounded, coloured label per tag, using the key as the text and the value
			// as a colour string; Color.parseColor throws IllegalArgumentException for a string it
			// cannot parse.
			for(Map.Entry<String, String> entry:qiangke.tag.entrySet()){
				  String name = entry.getKey();
				  String color = entry.getValue();
				  TextView text = new TextView(mContext);
				  text.setTextColor(mContext.getResources().getColor(R.color.white));
				  text.setPadding(20, 5, 20, 5);
				  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				  lp.setMargins(15, 15, 0, 0);
				  text.setLayoutParams(lp);
				  float[] outerR =  {8,8,8,8,8,8,8,8};
				  RectF   inset = new RectF(100, 100, 50, 50);
				  float[] innerR =  {20,20,20,20,20,20,20,20}; 
					ShapeDrawable mDrawable = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
					mDrawable.getPaint().setColor(Color.parseColor(color));
					mDrawable.setBounds(0,0,30,15);
					text.setBackground(mDrawable);
					text.setText(name);
					ll_stick.addView(text);
			}
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A from value other than these two leaves taps with no effect.
					if(from.equals("myqiangke")){
						Intent intent = new Intent(mContext,QiangkeDanDescActivity.class);
						intent.putExtra("id", qiangke.id);
						mContext.startActivity(intent);
					}else if(from.equals("lijiqiangke")){
						ShowAlertDialog(qiangke.id);
					}
				}
			});
		}
		return item;
	}
	/**
	 * qiangkeListener receives the id only when the positive button is pressed.
	 */
	protected void ShowAlertDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确定进行抢客么?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				qiangkeListener.Qiangke(id);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Only swaps the source list; the flattened rows stay as they were until notifyDataSetChanged
	 * runs initList.
	 */
	public void SetList(List<QiangKeInfo> list){
		this.list = list;
	}
	@Override
	public void notifyDataSetChanged() {
		// Rebuilds the flattened rows first, so getCount and getView reflect the new list when
		// the list view is told.
		initList();
		super.notifyDataSetChanged();
	}
	/**
	 * Returns the signed day offset of Olddate from today: 0 for today, -1 for yesterday, and
	 * positive for future dates.
	 */
	public int checkOutDate(String Olddate ){
		Date date = DateUtil.stringToDate(Olddate); 
		Date nowDate= new Date(); 
		// difference in whole local calendar days
		TimeZone zone = TimeZone.getDefault();
		// Adding the zone offset turns epoch milliseconds into local wall-clock milliseconds
		// before the integer division, so days split at local midnight. At UTC+8, 20:00 UTC is
		// 04:00 local on the next day and counts as that next day.
		long day = (date.getTime() + zone.getOffset(date.getTime())) / DateUtils.DAY_IN_MILLIS;
		long nowDay = (nowDate.getTime() + zone.getOffset(nowDate.getTime())) / DateUtils.DAY_IN_MILLIS;
		return (int) (day - nowDay);
		
	}
	
}
