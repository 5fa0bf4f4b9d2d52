/*
 * A broker signs a customer up for a building's group buy from the reservation screen, opened with
 * CustomerId "2" and from "add_group_buy". A row's button opens a date picker. A day in the past
 * is refused with a toast, while a later day asks for confirmation, closes the screen and saves a
 * group buy. backendState is then read to check the stored intent date.
 */
package com.cytalia.estate.allbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.personal.AddRevervationActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GroupBuyForCustomerTest extends AppTest {

	/** Taps the row's group-buy button and sets the date picker to the given day. */
	private static void pickDate(ListView list, Calendar day) {
		// Row 0's button must open a DatePickerDialog as the latest dialog; any other dialog type
		// fails the cast.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_new_group).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, and updateDate takes a zero-based month too, so it is
		// passed on unchanged.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void customerSignsUpForABuildingOnALaterDay() throws Exception {
		login("broker", "123456");
		// as the customer detail's group-buy button opens it
		AddRevervationActivity a = start(AddRevervationActivity.class,
				new Intent().putExtra("CustomerId", "2").putExtra("from", "add_group_buy"));
		ListView list = (ListView) a.findViewById(R.id.allbuilding_list);
		waitForRows(list, 1);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_new_group).getVisibility());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday is refused with a toast, and no confirmation dialog follows.
		pickDate(list, yesterday);
		waitForToast("请选择今天以后的日期");

		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 3);
		pickDate(list, later);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定报团？", shadowOf(confirm).getMessage().toString());
		// Confirming finishes the screen at once; the success toast only comes once the reply
		// arrives.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		waitForToast("添加报团成功");

		JSONArray groupBuys = backendState().getJSONArray("customers").getJSONObject(1).getJSONArray("group_buys");
		assertEquals(1, groupBuys.length());
		// The stored date is year-month-day with no zero padding and the month raised by one, so
		// month index 2 and day 5 end in "-3-5".
		assertEquals(later.get(Calendar.YEAR) + "-" + (later.get(Calendar.MONTH) + 1) + "-" + later.get(Calendar.DAY_OF_MONTH),
				groupBuys.getJSONObject(0).getString("intent_date"));
	}
}
