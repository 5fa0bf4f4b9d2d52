/*
 * Robolectric tests of booking a showroom visit, from the showroom gallery through the submit form
 * and the firm picker. They cover a visitor, and a logged-in broker booking for a customer.
 * Activities are chained by hand: each helper takes the intent the previous activity started from
 * its shadow and starts the next activity with it. The picker's result is passed back with
 * receiveResult. Tests check toasts, what the stub recorded, the local reservation table and where
 * the form navigates after success.
 */
package com.cytalia.estate.allbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.MainActivity;
import com.cytalia.estate.R;
import com.cytalia.estate.bean.Firm;
import com.cytalia.estate.bean.ReservationsOrder;
import com.cytalia.estate.common.MyDatabase;
import com.cytalia.estate.personal.CustomerDetailActivity;
import com.cytalia.estate.personal.QiangkedanActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTest {

	/** What the book buttons pass; AllBuildingListAdapter adds the customer after setCustomerName. */
	static Intent book(int id, String name) {
		// The gallery's extras are BuildingId and BuildingName, capitalised, unlike the form's
		// buildingId in form().
		return new Intent().putExtra("BuildingId", id).putExtra("BuildingName", name);
	}

	/** Picks the showroom at position and opens the booking form it leads to. */
	static BuildingOrderSubmiActivity pickShowroom(BuildingOrderGalleryActivity gallery, int position) {
		GridView rooms = (GridView) gallery.findViewById(R.id.building_order_gridview);
		// Showrooms arrive asynchronously, so the grid must reach position + 1 items before the
		// click.
		waitForRows(rooms, position + 1);
		rooms.performItemClick(rooms.getAdapter().getView(position, null, rooms), position, position);
		// getNextStartedActivity consumes the gallery's queued intent, so it can be taken only
		// once per start.
		return start(BuildingOrderSubmiActivity.class, shadowOf(gallery).getNextStartedActivity());
	}

	/** The form as BuildingOrderGalleryActivity opens it for showroom 101 of building 1. */
	static Intent form() {
		return new Intent().putExtra("buildingId", 1).putExtra("buildingName", "西湖花园")
				.putExtra("reserveName", "文三路售楼处").putExtra("reserveAddress", "文三路88号")
				.putExtra("buildingCity", "杭州市").putExtra("buildingProvince", "浙江省").putExtra("showRoomId", 101);
	}

	static void type(BuildingOrderSubmiActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Opens the firm picker from the form and returns the picker, its list loaded. */
	static EconomicCompanyActivity openFirms(BuildingOrderSubmiActivity form) {
		form.findViewById(R.id.select_firm).performClick();
		// peek leaves the for-result intent queued so chooseFirm can later take it with its
		// request code.
		EconomicCompanyActivity firms = start(EconomicCompanyActivity.class, shadowOf(form).peekNextStartedActivityForResult().intent);
		// Waits for two firms because tests choose row 1.
		waitForRows((ListView) firms.findViewById(R.id.economic_company_list), 2);
		return firms;
	}

	static void chooseFirm(BuildingOrderSubmiActivity form, EconomicCompanyActivity firms, int row) {
		ListView list = (ListView) firms.findViewById(R.id.economic_company_list);
		// The item click only selects; btn_ok returns the choice and finishes the picker.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		firms.findViewById(R.id.btn_ok).performClick();
		assertTrue(firms.isFinishing());
		// The two activities were built separately, so the picker's result code and intent are
		// delivered to the form by hand.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(firms).getResultCode(), shadowOf(firms).getResultIntent());
	}

	static void submit(BuildingOrderSubmiActivity form) {
		form.findViewById(R.id.building_order_submi_btn_submi).performClick();
	}

	/**
	 * Returns null when the stub has no customer with that id; ids are compared as strings.
	 */
	static JSONArray reservationsOf(String customerId) throws Exception {
		JSONArray customers = backendState().getJSONArray("customers");
		for (int i = 0; i < customers.length(); i++) {
			if (customers.getJSONObject(i).getString("id").equals(customerId)) {
				return customers.getJSONObject(i).getJSONArray("reservations");
			}
		}
		return null;
	}

	static String startedClass(android.app.Activity a) {
		// Consumes the activity's next started intent.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void visitorBooksAShowroom() throws Exception {
		BuildingOrderGalleryActivity gallery = start(BuildingOrderGalleryActivity.class, book(1, "西湖花园"));
		// In building 1, showroom position 1 is 黄龙体验店, sent as show_room_id 102.
		BuildingOrderSubmiActivity form = pickShowroom(gallery, 1);
		assertEquals("售楼处：黄龙体验店", ((TextView) form.findViewById(R.id.building_order_submi_nologin_info)).getText().toString());

		type(form, R.id.building_order_submi_nologin_edit_name, "刘洋");
		type(form, R.id.building_order_submi_nologin_edit_phone, "13800001111");
		chooseFirm(form, openFirms(form), 1);
		assertEquals("安居置业", ((TextView) form.findViewById(R.id.building_order_submi_nologin_text_economic_company)).getText().toString());
		submit(form);
		waitForToast("预约成功！");

		JSONObject sent = backendState().getJSONArray("visitor_reservations").getJSONObject(0);
		assertEquals("刘洋", sent.getString("customer_name"));
		// Firm row 1, 安居置业, is sent with id "2" as a string.
		assertEquals("2", sent.getString("firm_id"));
		assertEquals(102, sent.getInt("show_room_id"));
		// The reservation is also stored locally with the names shown on the form.
		ReservationsOrder saved = new MyDatabase(form).findAllReservation().get(0);
		assertEquals("黄龙体验店", saved.reserveName);
		assertEquals("安居置业", saved.firmName);
		assertEquals(MainActivity.class.getName(), startedClass(form));
	}

	@Test
	public void bookingForACustomerReturnsToThatCustomer() throws Exception {
		// Logs in first so the form takes the broker path.
		login("broker", "123456");
		BuildingOrderGalleryActivity gallery = start(BuildingOrderGalleryActivity.class, book(2, "滨江公寓")
				.putExtra("from", (String) null).putExtra("CustomerName", "陈静").putExtra("CustomerId", "4"));
		BuildingOrderSubmiActivity form = pickShowroom(gallery, 0);
		assertEquals("陈静", ((TextView) form.findViewById(R.id.building_order_submi_nologin_text_customer)).getText().toString());

		form.findViewById(R.id.building_order_submi_nologin_item_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 4 becomes May, sent as 2030-05-06; 9:05 is sent zero-padded as
		// 09:05.
		date.updateDate(2030, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() lets the picker's listener write the value into the form before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.building_order_submi_nologin_item_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		submit(form);
		waitForToast("预约成功！");

		JSONObject sent = reservationsOf("4").getJSONObject(0);
		assertEquals(2, sent.getInt("building_id"));
		// Position 0 of building 2 is showroom 201.
		assertEquals(201, sent.getInt("show_room_id"));
		assertEquals("2030-05-06 09:05", sent.getString("appoint_time"));
		Intent back = shadowOf(form).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), back.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// The mask checks that both flags are set while allowing any others.
		assertEquals(flags, back.getFlags() & flags);
	}

	/** Building 3 has no showroom: the gallery goes straight to the form and must pass "from" on. */
	@Test
	public void grabListBookingWithoutShowroomEndsOnTheGrabList() throws Exception {
		login("broker", "123456");
		final BuildingOrderGalleryActivity gallery = start(BuildingOrderGalleryActivity.class, book(3, "余杭别墅")
				.putExtra("from", "qiangkefrom").putExtra("CustomerName", "陈静").putExtra("CustomerId", "4"));
		// With no showroom the gallery opens the form itself and finishes, so the test waits for
		// that instead of a grid.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.isFinishing();
			}
		});
		BuildingOrderSubmiActivity form = start(BuildingOrderSubmiActivity.class, shadowOf(gallery).getNextStartedActivity());
		submit(form);
		waitForToast("预约成功！");

		assertEquals(3, reservationsOf("4").getJSONObject(0).getInt("building_id"));
		Intent end = shadowOf(form).getNextStartedActivity();
		assertEquals(QiangkedanActivity.class.getName(), end.getComponent().getClassName());
		// The incoming "from" value qiangkefrom leads to the grab list, which is opened with from
		// "yuyue".
		assertEquals("yuyue", end.getStringExtra("from"));
	}

	/** The visitor form names the first missing field: phone, then firm, then name; the picker wants a choice. */
	@Test
	public void visitorFormValidation() throws Exception {
		// Without login, form() opens the visitor form.
		BuildingOrderSubmiActivity form = start(BuildingOrderSubmiActivity.class, form());
		submit(form);
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.building_order_submi_nologin_edit_phone, "13800001111");
		submit(form);
		assertEquals("经济公司不能为空！", ShadowToast.getTextOfLatestToast());

		EconomicCompanyActivity firms = openFirms(form);
		// OK with no row selected only shows a toast; the picker stays open, and chooseFirm later
		// asserts it finishes.
		firms.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择经济公司！", ShadowToast.getTextOfLatestToast());
		chooseFirm(form, firms, 0);
		submit(form);
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		// None of the rejected submits reached the stub.
		assertEquals(0, backendState().getJSONArray("visitor_reservations").length());
	}

	/** A firm picked in one list is not taken from the shorter list that replaces it. */
	@Test
	public void newFirmListDropsTheOldChoice() throws Exception {
		EconomicCompanyActivity firms = openFirms(start(BuildingOrderSubmiActivity.class, form()));
		ListView list = (ListView) firms.findViewById(R.id.economic_company_list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Row 1 is selected, then the adapter gets a one-firm list; the old position no longer
		// fits, so OK must refuse.
		firms.adapter.setInfo(Collections.singletonList((Firm) list.getAdapter().getItem(0)));
		firms.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择经济公司！", ShadowToast.getTextOfLatestToast());
	}

	/** Logged in, a booking needs a customer, and one the customer already has is refused. */
	@Test
	public void loggedInBookingRules() throws Exception {
		login("broker", "123456");
		BuildingOrderSubmiActivity form = start(BuildingOrderSubmiActivity.class, form());
		submit(form);
		// Logged in without customer extras, submit stops at the missing customer.
		assertEquals("用户信息不能为空！", ShadowToast.getTextOfLatestToast());

		form = start(BuildingOrderSubmiActivity.class, form().putExtra("CustomerName", "李明").putExtra("CustomerId", "1"));
		submit(form);
		waitForToast("此客户已经预约此楼盘！");
		// Customer 1's two existing reservations stay two, and the form does not navigate
		// anywhere.
		assertEquals(2, reservationsOf("1").length());
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
