/*
 * Binds saved building collections to rows that show the name, the price per square metre, the
 * province and a picture loaded from a URL. Rows arrive through setData or the list constructor.
 * showItemDelete toggles a delete button on every row, and each of these calls forces a redraw.
 * Deleting asks for confirmation, removes the entry through MyDatabase and restarts loader 0 with
 * the hosting Context cast to LoaderCallbacks. The host must therefore implement that interface,
 * and the adapter must be built with the LoaderManager constructor so that db and lm are set.
 */
package com.cytalia.estate.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.BuildingOrderGalleryActivity;
import com.cytalia.estate.bean.Collection;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	private List<Collection> mList;
	private Context mContext;
	LayoutInflater inflater;
	int resId;
	/**
	 * getView reads this on every bind, so a change only shows after the redraw that
	 * showItemDelete triggers.
	 */
	boolean deleteShow = false;
	MyDatabase db;
	private static final String tag = "CollectionAdapter";

	LoaderManager lm;
	SessionManager sessionManager;

	/**
	 * mList stays null until setData is called, so getCount reports zero rows until then. This is
	 * the only constructor that creates db and keeps lm, and the delete dialog needs both.
	 */
	public CollectionAdapter(Context context, int layoutId,
			LoaderManager loaderm) {
		this.mContext = context;
		this.resId = layoutId;
		inflater = LayoutInflater.from(context);
		lm = loaderm;
		db = new MyDatabase(context);
	}

	public CollectionAdapter(Context context, int layoutId,
			List<Collection> list) {
		this.mContext = context;
		this.resId = layoutId;
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Collection> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(resId, null);
			mViewHolder = new ViewHolder();
			mViewHolder.buildName = (TextView) convertView
					.findViewById(R.id.building_name);
			mViewHolder.buildInfo = (TextView) convertView
					.findViewById(R.id.building_info);
			mViewHolder.area = (TextView) convertView
					.findViewById(R.id.building_area);
			mViewHolder.adBtn = (ImageButton) convertView
					.findViewById(R.id.add_reservation);
			mViewHolder.buildPic = (ImageView) convertView
					.findViewById(R.id.building_pic);
			mViewHolder.delete = (ImageButton)convertView.findViewById(R.id.delete);
			Utils.setImageViewSize(mViewHolder.buildPic);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final Collection item = mList.get(position);
		// Both branches set the visibility because a recycled row keeps whatever visibility it was
		// last given.
		if (deleteShow) {
			mViewHolder.delete.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.delete.setVisibility(View.GONE);
		}
		mViewHolder.buildName.setText(item.buildingName);
		// A price of 5000 shows as 5000元/m².
		mViewHolder.buildInfo.setText(item.buildingPrice+"元/m²");
		mViewHolder.area.setText(item.buildingProvince);
		// pictureUrl is concatenated directly onto a fixed host prefix, so it must carry the path
		// that follows the host.
		ImageLoader.getInstance().displayImage(
				"http://www.estate-images.example" + item.pictureUrl,
				mViewHolder.buildPic);
		// Login state is read on every bind, so each row reflects the session at the moment it is
		// drawn.
		sessionManager = SessionManager.getInstance(mContext);
		if (sessionManager.isLogin()) {
			// A showyuyue of "1" makes the button open BuildingOrderGalleryActivity with the
			// building id and name. Any other value shows the disabled image and turns off clicks
			// and focus.
			if(mList.get(position).showyuyue.equals("1")){
				mViewHolder.adBtn.setImageResource(R.drawable.btn_immediate_appointment);
				mViewHolder.adBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i(tag, String.valueOf(item.buildingId));
						Intent i = new Intent(mContext,
								BuildingOrderGalleryActivity.class);
						i.putExtra("BuildingId", item.buildingId);
						i.putExtra("BuildingName", item.buildingName);
						mContext.startActivity(i);
					}
				});
			}else{
				mViewHolder.adBtn.setImageResource(R.drawable.btn_cannot_press);
				mViewHolder.adBtn.setClickable(false);
				mViewHolder.adBtn.setFocusable(false);
			}
		} else {
			// Without a login, the button opens the same booking screen whatever showyuyue holds.
			mViewHolder.adBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(tag, String.valueOf(item.buildingId));
					Intent i = new Intent(mContext,
							BuildingOrderGalleryActivity.class);
					i.putExtra("BuildingId", item.buildingId);
					i.putExtra("BuildingName", item.buildingName);
					mContext.startActivity(i);
				}
			});
		}
		mViewHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("是否删除所选记录?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// After the row is removed from the database, restarting
										// loader 0 hands control to the host's callbacks so the
										// list can be reloaded.
										db.cleanOneCollection(item.buildingId);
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

	static class ViewHolder {
		TextView buildName;
		TextView buildInfo;
		TextView area;
		ImageButton adBtn;
		ImageView buildPic;
		ImageButton delete;
	}

}
