/*
 * Checks the group-buy list opened from AddNewGroupBuyActivity for customer "2". Tapping a row's
 * registration button asks for confirmation; confirming records a group-buy for that customer on
 * the test backend. Booking the same building a second time is refused.
 */
package com.cytalia.estate.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.personal.AddNewGroupBuyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupBuyListAdapterTest extends AppTest {

	private static void reserveRow(ListView list, int row) {
		// A fresh row view is built for the tap, with a null convertView, so it reflects the
		// adapter's current data.
		list.getAdapter().getView(row, null, list).findViewById(R.id.group_buy_list_item_registration).performClick();
		// The dialog is taken as the latest AlertDialog, so it must be the one this tap has just
		// shown.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定报团？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void registerButtonWithCustomerReservesTheGroupBuy() throws Exception {
		login("broker", "123456");
		// The customer id is passed as a string extra, and it is the customer later found in the
		// backend's list.
		AddNewGroupBuyActivity a = start(AddNewGroupBuyActivity.class, new Intent().putExtra("customer_id", "2"));
		ListView list = (ListView) a.findViewById(R.id.group_buy_list);
		waitForRows(list, 4);

		reserveRow(list, 0);
		waitForToast("添加报团成功");
		// The backend's second customer is checked to be id "2" before its group-buys are read.
		JSONObject customer = backendState().getJSONArray("customers").getJSONObject(1);
		assertEquals("2", customer.getString("id"));
		JSONArray groupBuys = customer.getJSONArray("group_buys");
		assertEquals(1, groupBuys.length());
		assertEquals(1, groupBuys.getJSONObject(0).getInt("building_id"));

		// the same building again is refused
		ShadowToast.reset();
		reserveRow(list, 0);
		waitForToast("添加报团失败");
	}
}
