/*
 * Lists buildings as checkboxes and keeps the ids of the checked ones in idList. After every
 * change it broadcasts the whole list under the action "SetIntenBuildingId". Rows are inflated
 * afresh on each call and take their checked state from idList, so the selection survives
 * scrolling.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cytalia.estate.R;

import java.util.ArrayList;
import java.util.List;

public class IntentBuildingAdapter extends BaseAdapter{
	Context mContext;
	List<IntentBuilding> list;
	List<String> idList;
	
	public IntentBuildingAdapter(Context mContext,List<IntentBuilding> list){
		this.mContext = mContext;
		this.list = list;
		idList = new ArrayList<String>();
	}
	@Override
	public int getCount() {
		return list.size();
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
		// convertView is always replaced, so no listener from an earlier row can survive into this
		// one.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_intentbuilding_item, null);
		CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
		TextView tv_content = (TextView)convertView.findViewById(R.id.tv_content);
		tv_content.setText(list.get(position).building_name);
		// A fresh row shows the selection kept in idList.
		checkbox.setChecked(idList.contains(list.get(position).building_id));
		// The listener is attached after setChecked, so restoring the state does not send a
		// broadcast.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				String id = list.get(position).building_id;
				if (isChecked) {
					// The contains checks keep each id in the list at most once.
					if (!idList.contains(id)) {
						idList.add(id);
					}
				}else{
					if (idList.contains(id)) {
						idList.remove(id);
					}
				}
				Intent intent = new Intent();
				intent.setAction("SetIntenBuildingId");
				// The cast holds because the constructor creates idList as an ArrayList.
				intent.putStringArrayListExtra("idList", (ArrayList<String>)idList);
				mContext.sendBroadcast(intent);
			}
		});

		return convertView;
	}

}
