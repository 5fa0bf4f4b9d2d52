/*
 * Binds a list of Relative rows to the relative_info_list_item layout and forwards each row's edit
 * and delete button clicks, with the row position, to one OnListViewClickedListener. setInfo keeps
 * the caller's list by reference, so later changes show after the next notifyDataSetChanged. Each
 * recycled view keeps a ViewHolder in its tag, so the child views are looked up once.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.Relative;
import com.cytalia.estate.common.HttpTaskHandler;

import java.util.List;

public class RelativeInfoListAdapter extends BaseAdapter {

	private List<Relative> relativeItems;
	private Context mContext;
	private LayoutInflater inflater;
	HttpTaskHandler httpTaskHandler;
	
	OnListViewClickedListener mOnListViewClickedListener;
	/**
	 * Edit receives the whole row; delete receives only its id, read at click time.
	 */
	public interface OnListViewClickedListener {
		void onEidtBtnClicked(int position,Relative mRelative);
		void onDeleteBtnClicked(int position,String kinsfolkId);
	}
	/**
	 * Must be set before any click, since the button handlers call it without a null check.
	 */
	public void setOnListViewClickedListener(OnListViewClickedListener mOnListViewClickedListener) {
		this.mOnListViewClickedListener = mOnListViewClickedListener;
	}

	public RelativeInfoListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void setInfo(List<Relative> relativeItems) {
		this.relativeItems = relativeItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before the first setInfo the list is null and counts as zero rows.
		return relativeItems == null ? 0 : relativeItems.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 使用已有的ViewHolder或者新建一个
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.relative_info_list_item,	null);
			holder = new ViewHolder();
			holder.name =(TextView) convertView.findViewById(R.id.relative_info_list_item_name);
			holder.relative =(TextView) convertView.findViewById(R.id.relative_info_list_item_relative);
			holder.phone =(TextView) convertView.findViewById(R.id.relative_info_list_item_phone);
			holder.add =(Button) convertView.findViewById(R.id.relative_info_list_item_btn_add);
			holder.delete =(Button) convertView.findViewById(R.id.relative_info_list_item_btn_delete);
			// 有了ViewHolder, 减少每次载入View的资源耗费
           
			convertView.setTag(holder); // 讓View 與它的ViewHolder 對應起來
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText("姓名："+ relativeItems.get(position).getName());		
		holder.relative.setText("关系："+ relativeItems.get(position).getRelative());
		holder.phone.setText("电话："+ relativeItems.get(position).getPhone());
		// Listeners are rebuilt on every bind, so a recycled view's buttons report the position it
		// shows now, not the one it was inflated for.
		holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mOnListViewClickedListener.onEidtBtnClicked(position,relativeItems.get(position));
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mOnListViewClickedListener.onDeleteBtnClicked(position,relativeItems.get(position).getId());
			}
		});
		return convertView;
	}

	// 使用Holder 避免重複find view
	static class ViewHolder {
		Button add;
		Button delete;
		TextView  name;
		TextView  relative;
		TextView  phone;
	}

}
