/*
 * Tests the grab-customer flow built on QiangkedanActivity, whose tv_liji and tv_my tabs hold
 * LiJiQiangkeFragment and MyQiangkeFragment. Their lists have a refresh header row, then a header
 * row per day followed by that day's customers, then a load-more footer. Grabbing goes through a
 * confirm dialog, updates the backend and reloads only the shown tab. A stale grab is refused
 * without a reload. The detail screen offers a call and a booking that ends back on the my-grabs
 * tab. The last tests drive QiangKeDanAdapter and QiangKeList directly to check day labels and the
 * merging of groups from the same day.
 */
package com.cytalia.estate.personal;

import static com.cytalia.estate.personal.CollectionTest.press;
import static com.cytalia.estate.personal.CollectionTest.row;
import static com.cytalia.estate.personal.ReservationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.BuildingOrderGalleryActivity;
import com.cytalia.estate.allbuilding.BuildingOrderSubmiActivity;
import com.cytalia.estate.bean.QiangKeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class QiangkeTest extends AppTest {

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_listview);
	}

	/**
	 * Local calendar date moved by offset days, formatted as yyyy-MM-dd like the rows; for
	 * example, offset -2 on the 10th of a month gives the 8th. It uses the default time zone.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Pops the next started intent and checks its target class; each call consumes one intent, so
	 * calls must follow the order the activities were started in.
	 */
	static Intent next(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The fragments the screen holds: only the chosen tab should be there. */
	static Fragment onlyTab(QiangkedanActivity a) {
		// a copy: the support library hands out its own list of active fragments
		List<Fragment> shown = new ArrayList<Fragment>(a.getSupportFragmentManager().getFragments());
		// Null entries are dropped before counting, so only real fragments are compared.
		shown.removeAll(Collections.singleton(null));
		assertEquals(1, shown.size());
		// The frame must hold a single view too, not the old tab's view beside the new one.
		assertEquals(1, ((FrameLayout) a.findViewById(R.id.fl_content)).getChildCount());
		return shown.get(0);
	}

	@Test
	public void grabNowGroupsByDayAndLoadsTheSecondPage() {
		login("broker", "123456");
		QiangkedanActivity a = start(QiangkedanActivity.class, new Intent());
		ListView lv = list(a);
		// refresh header, 10 day groups holding 15 customers, load-more footer
		waitForRows(lv, 27);
		// Row 0 is the refresh header, so the first day header is row 1; tv_nums holds that day's
		// customer count.
		assertEquals("今天", text(row(lv, 1), R.id.tv_time));
		assertEquals("3", text(row(lv, 1), R.id.tv_nums));
		// Today's three customers take rows 2 to 4, so row 4 is the third of them and row 5 is
		// yesterday's header.
		View liu = row(lv, 4);
		assertEquals("刘先生", text(liu, R.id.tv_name));
		assertEquals("09:12", text(liu, R.id.tv_time_2));
		assertEquals("男    西湖区", text(liu, R.id.tv_desc));
		ViewGroup tags = (ViewGroup) liu.findViewById(R.id.ll_stick);
		assertEquals(2, tags.getChildCount());
		assertEquals("三居", ((TextView) tags.getChildAt(1)).getText().toString());
		assertEquals("昨天", text(row(lv, 5), R.id.tv_time));
		// Older days show the date itself in the header at row 8 and again in the time slot of the
		// customer at row 9.
		assertEquals(day(-2), text(row(lv, 8), R.id.tv_time));
		assertEquals(day(-2), text(row(lv, 9), R.id.tv_time_2));

		// a list view takes the row count when it is told of a change, and throws on its next
		// layout from a touch or fling if the adapter then has another count
		final ListAdapter rows = lv.getAdapter();
		// An array, so the anonymous observer can write the count it saw.
		final int[] told = new int[1];
		rows.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0] = rows.getCount();
			}
		});
		// The last row is the load-more footer.
		row(lv, rows.getCount() - 1).performClick();
		// 8 more groups holding 9 customers
		waitForRows(lv, 44);
		// The last change notice must have seen all 44 rows: 27 plus 8 headers and 9 customers.
		assertEquals(44, told[0]);
		// Row 26, where the old footer stood, now starts the second page.
		assertEquals(day(-10), text(row(lv, 26), R.id.tv_time));
		assertEquals("华女士", text(row(lv, 42), R.id.tv_name));
	}

	@Test
	public void grabbingMovesTheCustomerToMyGrabs() throws Exception {
		login("broker", "123456");
		QiangkedanActivity a = start(QiangkedanActivity.class, new Intent());
		final ListView lv = list(a);
		waitForRows(lv, 27);
		// Kept so it can be tapped again after the list has reloaded.
		View stale = row(lv, 4);
		stale.performClick();
		assertEquals("确定进行抢客么?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		waitForToast("抢客成功");
		// The reload leaves one customer fewer, 26 rows, and today's count falls from 3 to 2.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 26 && text(row(lv, 1), R.id.tv_nums).equals("2");
			}
		});
		// The first stored phone customer now has status 2 and broker 1001.
		JSONObject liu = backendState().getJSONArray("tel_customers").getJSONObject(0);
		assertEquals(2, liu.getInt("status"));
		assertEquals("1001", liu.getString("broker"));

		// a row shown before someone else grabbed the customer: the refusal is shown, no reload
		ListAdapter shown = lv.getAdapter();
		stale.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		waitForToast("手慢了，该客户已被抢");
		// The same adapter instance shows the refusal did not trigger a reload.
		assertTrue(shown == lv.getAdapter());

		a.findViewById(R.id.tv_my).performClick();
		ListView mine = list(a);
		// header, today with 刘先生 and 金先生, two days ago with 魏女士, footer
		waitForRows(mine, 7);
		// Row 2 is the first customer under today's header.
		assertEquals("刘先生", text(row(mine, 2), R.id.tv_name));
	}

	@Test
	public void switchingTabsShowsOnlyTheChosenOneAndMyGrabOpensItsDetail() {
		login("broker", "123456");
		QiangkedanActivity a = start(QiangkedanActivity.class, new Intent());
		// Going to my, back to liji and to my again; each switch must remove the previous
		// fragment.
		a.findViewById(R.id.tv_my).performClick();
		a.findViewById(R.id.tv_liji).performClick();
		assertTrue(onlyTab(a) instanceof LiJiQiangkeFragment);
		a.findViewById(R.id.tv_my).performClick();
		assertTrue(onlyTab(a) instanceof MyQiangkeFragment);
		// only the shown tab reloads when a customer is grabbed
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("AddCUstomer")).size());
		ListView mine = list(a);
		waitForRows(mine, 6);
		assertEquals("金先生", text(row(mine, 2), R.id.tv_name));
		row(mine, 2).performClick();
		// The detail screen gets the customer's id as a string extra.
		assertEquals("25", next(a, QiangkeDanDescActivity.class).getStringExtra("id"));
	}

	@Test
	public void grabDetailShowsSectionsAndCallsThePhone() {
		login("broker", "123456");
		QiangkeDanDescActivity a = start(QiangkeDanDescActivity.class, new Intent().putExtra("id", "25"));
		// The booking button turning visible marks the detail reply as loaded.
		waitForView(a, R.id.bt_yuyue, View.VISIBLE);
		ListView lv = (ListView) a.findViewById(R.id.lv_baseinfo);
		// Eleven rows mix section headers, which are plain TextViews such as rows 0 and 5, with
		// label and value rows.
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals("基本信息", ((TextView) row(lv, 0)).getText().toString());
		assertEquals("姓名:", text(row(lv, 1), R.id.tv_name));
		assertEquals("金先生", text(row(lv, 1), R.id.tv_value));
		assertEquals("购房意向", ((TextView) row(lv, 5)).getText().toString());
		assertEquals("已约看房", text(row(lv, 10), R.id.tv_value));

		TextView phone = (TextView) row(lv, 3).findViewById(R.id.tv_value);
		assertEquals("13511110025", phone.getText().toString());
		// Only the phone value is recoloured and clickable; the value in the next row has no click
		// listener.
		assertEquals(0xFF0000C0, phone.getCurrentTextColor());
		assertTrue(!row(lv, 4).findViewById(R.id.tv_value).hasOnClickListeners());
		phone.performClick();
		assertEquals("确定拨打电话13511110025么?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13511110025", call.getDataString());
	}

	@Test
	public void bookingAGrabbedCustomerReturnsToMyGrabs() throws Exception {
		login("broker", "123456");
		QiangkeDanDescActivity desc = start(QiangkeDanDescActivity.class, new Intent().putExtra("id", "25"));
		waitForView(desc, R.id.bt_yuyue, View.VISIBLE);
		desc.findViewById(R.id.bt_yuyue).performClick();
		Intent pick = next(desc, AddRevervationActivity.class);
		// The key extra tells the booking screen where it was opened from; the same marker is
		// passed on to the gallery as from.
		assertEquals("qiangkefrom", pick.getStringExtra("key"));
		assertEquals("金先生", pick.getStringExtra("CustomerName"));
		assertEquals("5", pick.getStringExtra("CustomerId"));

		AddRevervationActivity p = start(AddRevervationActivity.class, pick);
		ListView buildings = (ListView) p.findViewById(R.id.allbuilding_list);
		waitForRows(buildings, 5);
		// only the buildings taking bookings
		assertEquals(5, buildings.getAdapter().getCount());
		row(buildings, 0).findViewById(R.id.allbuilding_list_item_btn).performClick();
		Intent gallery = next(p, BuildingOrderGalleryActivity.class);
		assertEquals("qiangkefrom", gallery.getStringExtra("from"));
		assertEquals(1, gallery.getIntExtra("BuildingId", -1));

		BuildingOrderGalleryActivity g = start(BuildingOrderGalleryActivity.class, gallery);
		GridView rooms = (GridView) g.findViewById(R.id.building_order_gridview);
		waitForRows(rooms, 2);
		rooms.performItemClick(row(rooms, 0), 0, 0);
		BuildingOrderSubmiActivity s = start(BuildingOrderSubmiActivity.class, next(g, BuildingOrderSubmiActivity.class));
		s.findViewById(R.id.building_order_submi_btn_submi).performClick();
		waitForToast("预约成功！");
		// The fifth stored customer gains a reservation for building 1 and show room 101.
		JSONObject jin = backendState().getJSONArray("customers").getJSONObject(4);
		assertEquals(1, jin.getJSONArray("reservations").getJSONObject(0).getInt("building_id"));
		assertEquals(101, jin.getJSONArray("reservations").getJSONObject(0).getInt("show_room_id"));

		// After booking, the submit screen goes back to QiangkedanActivity with from set to yuyue,
		// which must open on the my-grabs tab.
		Intent back = next(s, QiangkedanActivity.class);
		assertEquals("yuyue", back.getStringExtra("from"));
		assertTrue(onlyTab(start(QiangkedanActivity.class, back)) instanceof MyQiangkeFragment);
	}

	/**
	 * One day group holding a single customer whose id and name are both name, with time 09:00 and
	 * an empty tag array.
	 */
	static QiangKeInfo group(String date, String name) throws Exception {
		return new QiangKeInfo(new JSONObject().put("date", date).put("item", new org.json.JSONArray().put(
				new JSONObject().put("id", name).put("name", name).put("date", date).put("time", "09:00")
						.put("tag", new org.json.JSONArray()))));
	}

	/** Headers read 今天 / 昨天 / the date, by local calendar day; a next page's group of the same day joins the last one. */
	@Test
	public void dayLabelsAndMergedGroups() throws Exception {
		QiangKeList groups = new QiangKeList();
		groups.add(0, group(day(1), "明"));
		groups.add(1, group(day(0), "今"));
		groups.add(2, group(day(-1), "昨"));
		groups.add(3, group("2015-03-08", "旧1"));
		groups.add(4, group("2015-03-08", "旧2"));
		groups.add(5, group("无日期", "无"));
		// Built without a list screen around it, so there is no refresh header or footer; rows are
		// only day headers and customers.
		QiangKeDanAdapter ad = new QiangKeDanAdapter(RuntimeEnvironment.getApplication(), groups, "lijiqiangke", null);
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		lv.setAdapter(ad);
		// The two 2015-03-08 groups merge, leaving 5 headers and 6 customers: 11 rows.
		assertEquals(11, ad.getCount());
		// Tomorrow is neither today nor yesterday, so its header shows the date.
		assertEquals(day(1), text(row(lv, 0), R.id.tv_time));
		assertEquals(day(1), text(row(lv, 1), R.id.tv_time_2));
		assertEquals("今天", text(row(lv, 2), R.id.tv_time));
		assertEquals("09:00", text(row(lv, 3), R.id.tv_time_2));
		assertEquals("昨天", text(row(lv, 4), R.id.tv_time));
		assertEquals(day(-1), text(row(lv, 5), R.id.tv_time_2));
		assertEquals("2015-03-08", text(row(lv, 6), R.id.tv_time));
		// The merged day counts the customers of both groups.
		assertEquals("2", text(row(lv, 6), R.id.tv_nums));
		assertEquals("旧2", text(row(lv, 8), R.id.tv_name));
		// A date that does not parse is shown as it was sent.
		assertEquals("无日期", text(row(lv, 9), R.id.tv_time));
	}

	/** A customer sent without tags shows none, and a day sent without customers only its header. */
	@Test
	public void customerWithoutTagsAndDayWithoutCustomers() throws Exception {
		QiangKeList groups = new QiangKeList();
		groups.add(0, new QiangKeInfo(new JSONObject().put("date", "2015-03-08").put("item", new org.json.JSONArray()
				.put(new JSONObject().put("id", "1").put("name", "无标签").put("date", "2015-03-08").put("time", "09:00")))));
		// A day with no item key at all still gets a header.
		groups.add(1, new QiangKeInfo(new JSONObject().put("date", "2015-03-07")));
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		lv.setAdapter(new QiangKeDanAdapter(RuntimeEnvironment.getApplication(), groups, "lijiqiangke", null));
		// Two headers and one customer: 3 rows.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("无标签", text(row(lv, 1), R.id.tv_name));
		// A customer with no tag key leaves the tag strip empty.
		assertEquals(0, ((ViewGroup) row(lv, 1).findViewById(R.id.ll_stick)).getChildCount());
		assertEquals("0", text(row(lv, 2), R.id.tv_nums));
	}

	/** A page that starts with the day the last one ended with joins it; the next page and a reload after a refresh stay in order. */
	@Test
	public void pagesAfterAJoinedDayStayInOrder() throws Exception {
		QiangKeList groups = new QiangKeList();
		// each page is added as the fragments add it: at the size before the page, plus i
		groups.add(0, group(day(0), "今"));
		groups.add(1, group(day(-1), "昨1"));
		groups.add(2, group(day(-1), "昨2"));
		groups.add(3, group(day(-2), "前"));
		// Once 昨2 has joined yesterday's group the list holds 3 groups, so the next page's first
		// add at index 3 lands at the end; the page before had already used index 3 for 前 while
		// the list held only 2.
		groups.add(3, group(day(-3), "3"));
		groups.add(4, group(day(-4), "4"));
		// Five groups, one per day, newest first.
		assertEquals(5, groups.size());
		for (int d = 0; d < 5; d++) {
			assertEquals(day(-d), groups.get(d).date);
		}
		// 昨2 sits second inside yesterday's group.
		assertEquals("昨2", groups.get(1).Qiangkes.get(1).name);
		// After clear, adding at index 0 starts a fresh list with nothing merged from before.
		groups.clear();
		groups.add(0, group(day(0), "今"));
		assertEquals(1, groups.size());
	}
}
