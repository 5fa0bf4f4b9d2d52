/*
 * A list adapter for group-buy promotions, backed by the list inside the GroupBuyItemSurface given
 * to setInfo, which must be called before the list asks for getCount. getView reuses rows through
 * a ViewHolder and fills each one from the item at its position. It also wires the registration
 * button: with a customer id set through setCustomerID, the button confirms and then posts a
 * "groupReserve" request, with this adapter as the listener; without one, it opens
 * GroupBuyParticipateActivity. OnHttpTaskComplete turns the reply's add_status into a success or
 * failure toast.
 */
package com.cytalia.estate.groupbuy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.GroupBuyItem;
import com.cytalia.estate.bean.GroupBuyItemSurface;
import com.cytalia.estate.common.ContextUtil;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;
import com.cytalia.estate.utils.StringUtil;
import com.cytalia.estate.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyListAdapter extends BaseAdapter implements OnHttpTaskExecuteListener {
	private LayoutInflater inflater;
	private Context mContext;
	private List<GroupBuyItem> groupBuyItems;
	/**
	 * Each confirmed reservation replaces both fields, so they hold only the latest request.
	 */
	UrlGenerator url;
	HttpTaskHandler handler;
	private String customerID;

	/**
	 * Kept in the row's tag so a recycled row can skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView enrollTotal;
		TextView endTime;
		TextView promDetail;
		ImageButton registration;
	}

	public GroupBuyListAdapter(Context context) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void setCustomerID(String ID) {
		customerID = ID;
	}

	public void setInfo(GroupBuyItemSurface mGroupBuyItems) {
		// Stores a reference to the caller's list, not a copy.
		groupBuyItems = mGroupBuyItems.groupBuyItems;
	}

	@Override
	public int getCount() {
		return groupBuyItems.size();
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; the view is returned for the list to attach.
			convertView = inflater.inflate(R.layout.group_buy_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.group_buy_list_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.group_buy_list_item_title);
			holder.enrollTotal = (TextView) convertView
					.findViewById(R.id.group_buy_list_item_enroll_total);
			holder.endTime = (TextView) convertView.findViewById(R.id.group_buy_list_item_end_time);
			holder.promDetail = (TextView) convertView
					.findViewById(R.id.group_buy_list_item_prom_detail);
			holder.registration = (ImageButton) convertView
					.findViewById(R.id.group_buy_list_item_registration);
			// Runs only when a row is created, so recycled rows keep the size set at that time.
			Utils.setImageViewSize(holder.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both "null" as text and an empty path show the bundled house image; any other path is
		// appended to the site host.
		if (!groupBuyItems.get(position).groupImagePath.equals("null")
				&& !groupBuyItems.get(position).groupImagePath.equals("")) {

			ImageLoader.getInstance().displayImage(
					"http://www.estate-site.example" + groupBuyItems.get(position).groupImagePath,
					holder.image);
		} else {
			holder.image.setImageResource(R.drawable.images_house);
		}
		holder.title.setText(groupBuyItems.get(position).groupTitle);
		holder.enrollTotal.setText("已有" + groupBuyItems.get(position).groupEnrollTotal + "参团");
		holder.endTime.setText("报名截止:" + groupBuyItems.get(position).promEndTime);
		// A promDetail of "null" clears the text, which matters because a recycled row would
		// otherwise keep the previous item's offer.
		if (!groupBuyItems.get(position).promDetail.equals("null")) {
			holder.promDetail.setText("最高优惠： " + groupBuyItems.get(position).promDetail);
		} else {
			holder.promDetail.setText("");
		}
		// The listener is replaced on every bind, so a recycled row's button always acts on its
		// current position, captured in the final parameter.
		holder.registration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Known customer: reserve directly; otherwise open the sign-up form
				if (!StringUtil.isNull(customerID)) {
					AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("是否确定报团？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									url = new UrlGenerator("groupReserve");
									url.setParameter("session_id",
											ContextUtil.session.getUserInfo().getSessionId());
									url.setParameter("building_id", ""
											+ groupBuyItems.get(position).buildingId);
									url.setParameter("customer_id", customerID);
									handler = new HttpTaskHandler(GroupBuyListAdapter.this);
									handler.setDialogContext(mContext);
									// Sent as POST, with session_id, building_id and customer_id
									// as parameters.
									handler.setHttpMethod("post");
									handler.execute(url);
								}
							}).setNegativeButton("取消", null).create();
					dialog.show();
				} else {
					Intent i = new Intent(mContext, GroupBuyParticipateActivity.class);
					i.putExtra("PromId", groupBuyItems.get(position).promId);
					mContext.startActivity(i);
				}
			}
		});
		return convertView;
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(httpTaskResult.getHttpResult());
			// An add_status of 1 is success and any other value is failure. A missing key or a
			// body that is not JSON is a failure too.
			int status = jsonObject.getInt("add_status");
			String info;
			if (status == 1) {
				info = "成功";
			} else {
				info = "失败";
			}
			Toast.makeText(mContext, "添加报团" + info, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "添加报团失败", Toast.LENGTH_SHORT).show();
		}
	}

}
