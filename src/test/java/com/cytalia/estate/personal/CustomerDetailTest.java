/*
 * Tests CustomerDetailActivity for the backend's first customer. open logs in, passes the customer
 * string the list would send, and waits for the first history row. The tests switch between the
 * appointment, group-buy and payment tabs that share one ListView, and send inline edits through
 * the keyboard's send action, checking either the backend record or the refusal toast. They also
 * follow the expiry warning to BangDingInfo, and feed BangDingInfo a reply by hand.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.common.HttpTaskResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CustomerDetailTest extends AppTest {

	/** 李明 as the customer list passes him on. */
	static CustomerDetailActivity open() {
		login("broker", "123456");
		CustomerDetailActivity d = start(CustomerDetailActivity.class,
				new Intent().putExtra("customer_info", "李明_1_13800000001_1_2_想要三居室_1"));
		// One row is enough to show the history has loaded; the appointment tab actually holds
		// two.
		waitForRows((ListView) d.findViewById(R.id.detail_list), 1);
		return d;
	}

	static String cell(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(CustomerDetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Taps the field's edit button, types the value and sends it from the keyboard. */
	static void edit(CustomerDetailActivity d, int button, int field, String value) {
		d.findViewById(button).performClick();
		EditText e = (EditText) d.findViewById(field);
		e.setText(value);
		// IME_ACTION_SEND runs the field's editor-action listener the way the keyboard's send key
		// would.
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	static JSONObject liMing() throws Exception {
		// The backend's first customer is the one the detail is opened for.
		return backendState().getJSONArray("customers").getJSONObject(0);
	}

	@Test
	public void showsHistoryTabs() {
		CustomerDetailActivity d = open();
		ListView list = (ListView) d.findViewById(R.id.detail_list);
		assertEquals("2次预约1次到店1次付费", text(d, R.id.customer_detail));
		assertEquals("13800000001", text(d, R.id.call));
		// The summary's 2 appointments match the 2 rows of the tab the screen starts on.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("湖畔雅苑", cell(list, 0, R.id.building_name));
		assertEquals("2015-03-15 14:00", cell(list, 0, R.id.app_date));
		assertEquals("未到访", cell(list, 0, R.id.arrival_label));

		// Each history button refills the same list: one group-buy row here, then the payment row,
		// then the appointments again with the earlier one second.
		d.findViewById(R.id.group_buy_history).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("西湖花园", cell(list, 0, R.id.building_name));
		assertEquals("2015-3-20", cell(list, 0, R.id.intent_date));

		d.findViewById(R.id.payment_history).performClick();
		assertEquals("西湖花园 1套  320万", cell(list, 0, R.id.sales_detail));

		d.findViewById(R.id.appoint_history).performClick();
		assertEquals("2015-03-07 09:30", cell(list, 1, R.id.app_date));
	}

	@Test
	public void inlineEditsReachTheBackend() throws Exception {
		CustomerDetailActivity d = open();
		edit(d, R.id.edit_phone, R.id.call, "13800000099");
		// Each edit waits for its success toast before the next, so the requests and their toasts
		// never overlap.
		waitForToast("修改手机号成功");
		edit(d, R.id.edit_remark, R.id.remark, "改看两居室");
		waitForToast("修改用户备注成功");
		edit(d, R.id.edit_address, R.id.address, "滨江区江南大道1号");
		waitForToast("修改用户地址成功");
		edit(d, R.id.edit_user_id, R.id.user_id, "33010219800101123X");
		waitForToast("修改用户身份证号成功");
		JSONObject c = liMing();
		assertEquals("13800000099", c.getString("phone"));
		assertEquals("改看两居室", c.getString("remark"));
		assertEquals("滨江区江南大道1号", c.getString("address"));
		assertEquals("33010219800101123X", c.getString("idnumber"));
	}

	@Test
	public void inlineEditsRejectBadValues() {
		CustomerDetailActivity d = open();
		edit(d, R.id.edit_phone, R.id.call, "");
		// Each refusal toast is there at once, with no wait, so the check runs on the screen
		// before any request.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		edit(d, R.id.edit_remark, R.id.remark, "it's");
		assertEquals("备注不能包含单引号获反斜杠", ShadowToast.getTextOfLatestToast());
		edit(d, R.id.edit_address, R.id.address, "a\\b");
		assertEquals("地址信息不能包含单引号获反斜杠", ShadowToast.getTextOfLatestToast());
		// Only 10 characters, refused by the same format check used when adding a customer.
		edit(d, R.id.edit_user_id, R.id.user_id, "3301021980");
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void warningOpensBindingsWithNearEndInRed() {
		CustomerDetailActivity d = open();
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_view_warning).getVisibility());
		assertEquals("过期提醒(1)", text(d, R.id.btn_view_warning));
		d.findViewById(R.id.btn_view_warning).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		// The warning passes the customer's id as a string.
		assertEquals("1", i.getStringExtra("customer_id"));

		BangDingInfo b = start(BangDingInfo.class, i);
		ListView list = (ListView) b.findViewById(R.id.lv_bangding);
		waitForRows(list, 2);
		View near = list.getAdapter().getView(0, null, list);
		View far = list.getAdapter().getView(1, null, list);
		TextView nearTime = (TextView) near.findViewById(R.id.tv_building_time);
		TextView farTime = (TextView) far.findViewById(R.id.tv_building_time);
		assertEquals("西湖花园", ((TextView) near.findViewById(R.id.tv_building_name)).getText().toString());
		// The first binding shows 3 days left and the second 25, and only the first is drawn in
		// red.
		assertEquals("剩余3天", nearTime.getText().toString());
		assertEquals("剩余25天", farTime.getText().toString());
		int red = b.getResources().getColor(R.color.red);
		assertEquals(red, nearTime.getCurrentTextColor());
		assertNotEquals(red, farTime.getCurrentTextColor());
		// the near row's view reused for the far one loses the red
		list.getAdapter().getView(1, near, list);
		// nearTime belongs to the reused view, so its colour shows whether the adapter resets the
		// red when it binds a far row.
		assertNotEquals(red, nearTime.getCurrentTextColor());
	}

	@Test
	public void bindingsReplyWithoutItemsDoesNotCrash() {
		login("broker", "123456");
		BangDingInfo b = start(BangDingInfo.class, new Intent().putExtra("customer_id", "1"));
		// the real request gives way to the reply below, and outlives no test
		b.httpHandler.cancel(true);
		// The reply carries the binding-list method name but only customer_name and no item list;
		// the test passes as long as OnHttpTaskComplete returns without throwing.
		HttpTaskResult r = new HttpTaskResult();
		r.setMethod("CustomerToBuildingList");
		r.setHttpResult("{\"customer_name\":\"李明\"}");
		b.OnHttpTaskComplete(r);
	}
}
