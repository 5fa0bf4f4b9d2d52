/*
 * Fills one row per saved reservation from the list given to setData and can show a delete button
 * on every row. A delete asks for confirmation, removes the record through MyDatabase by its id
 * and restarts loader 0, so the hosting screen reloads and calls setData again; for that the
 * context passed in must also be the LoaderManager.LoaderCallbacks, or the cast fails.
 */
package com.cytalia.estate.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.ReservationsOrder;
import com.cytalia.estate.common.MyDatabase;

import java.util.List;

/**
 * Adapter for the locally saved reservation rows: building, showroom and its address, who booked
 * and the brokerage firm, with a delete button that the user can toggle.
 */
public class ReservationOrderAdapter extends BaseAdapter {
	private List<ReservationsOrder> mList;
	private Context mContext;
	LayoutInflater inflater;
	int resId;
	/**
	 * Starts false, so rows appear without a delete button until showItemDelete(true).
	 */
	boolean deleteShow = false;
	MyDatabase db;
	LoaderManager lm;

	public ReservationOrderAdapter(Context context, int layoutId,
			LoaderManager loaderm) {
		this.mContext = context;
		this.resId = layoutId;
		inflater = LayoutInflater.from(context);
		// Held to restart the list's loader after a delete.
		lm = loaderm;
		// One database helper per adapter, used only for deletes.
		db = new MyDatabase(context);
	}

	/**
	 * Swaps in a new list and redraws. A null list shows zero rows.
	 */
	public void setData(List<ReservationsOrder> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Shows or hides the delete button on every row at once.
	 */
	public void showItemDelete(boolean isShow) {
		this.deleteShow = isShow;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(resId, null);
			mViewHolder = new ViewHolder();
			mViewHolder.buildName = (TextView) convertView
					.findViewById(R.id.building_name);
			mViewHolder.area = (TextView) convertView
					.findViewById(R.id.building_area);
			mViewHolder.reserveName = (TextView) convertView
					.findViewById(R.id.reserve_name);
			mViewHolder.reserveAddress = (TextView) convertView
					.findViewById(R.id.reserve_address);
			mViewHolder.customer = (TextView) convertView
					.findViewById(R.id.customer_info);
			mViewHolder.firmName = (TextView) convertView
					.findViewById(R.id.firm_name);
			// Looked up once here; its click listener is replaced on every bind below.
			mViewHolder.delete = (ImageButton) convertView
					.findViewById(R.id.delete);
			// An ImageButton makes itself focusable, which would swallow the row click that opens
			// the building.
			mViewHolder.delete.setFocusable(false);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Row views are recycled, so every field and visibility below is set on each call.
		final ReservationsOrder item = mList.get(position);
		mViewHolder.delete.setVisibility(deleteShow ? View.VISIBLE : View.GONE);
		mViewHolder.buildName.setText(item.buildingName);
		// Province and city are joined by one space; a missing value shows as the text null, since
		// plain string concatenation is used.
		mViewHolder.area.setText(item.province + " " + item.city);
		mViewHolder.reserveName.setText("售楼处：" + item.reserveName);
		mViewHolder.reserveAddress.setText("地址：" + item.reserveAddress);
		mViewHolder.customer.setText("预约人：" + item.customerName + "  "
				+ item.customerCellphone);
		mViewHolder.firmName.setText("经济公司：" + item.firmName);
		// A fresh listener per bind captures this row's item, so a recycled view deletes the
		// record it now shows, not the one it showed first.
		mViewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built on mContext, which must be an activity context for a dialog
				// to show.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("是否删除所选记录?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Deletes by the row's Id, then restarts loader 0 of
										// MyReservationActivity (the LoaderCallbacks) to reload
										// the list without it.
										db.cleanOneReservation(item.id);
										// Restarting id 0 with a null bundle replaces any load of
										// that id already running, so the deleted row is gone from
										// the reload.
										lm.restartLoader(0, null,
												(LoaderManager.LoaderCallbacks) mContext);
										Toast.makeText(mContext, "删除成功",
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton("取消", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView buildName;
		TextView area;
		TextView reserveName;
		TextView reserveAddress;
		TextView customer;
		TextView firmName;
		ImageButton delete;
	}

}
