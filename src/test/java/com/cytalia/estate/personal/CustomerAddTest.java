/*
 * Drives adding a customer as a logged-in broker, with the carer screens chained through
 * startActivityForResult. Robolectric only records the started intents, so each step takes the
 * recorded request, starts the callee with its intent and drives it. returnTo then hands the
 * callee's result back to the caller. addCarer chains AddRelativeActivity and RelativeInfoActivity
 * this way and is used from two different callers. The tests check carer adding, editing and
 * deleting, the customer record stored on the backend, and the validation toasts of both forms.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class CustomerAddTest extends AppTest {

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Hands back what the finished callee set, as the system does. */
	static void returnTo(Activity caller, IntentForResult request, Activity callee) {
		// A callee that has not finished has no final result yet, so handing it back earlier would
		// deliver an incomplete one.
		assertTrue(callee.isFinishing());
		// onActivityResult receives the request code of the original call, which is how the caller
		// tells its requests apart.
		shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** From the caller's tap: AddRelativeActivity (local mode) → RelativeInfoActivity → back. */
	static void addCarer(Activity caller, String name, int relation, String phone) {
		// This takes the request recorded by the caller's most recent tap, so that tap must come
		// right before the call.
		IntentForResult toAdd = shadowOf(caller).getNextStartedActivityForResult();
		AddRelativeActivity add = start(AddRelativeActivity.class, toAdd.intent);
		type(add, R.id.relative_name, name);
		type(add, R.id.relative_phone, phone);
		((Spinner) add.findViewById(R.id.relative)).setSelection(relation);
		add.findViewById(R.id.add_button).performClick();
		IntentForResult toList = shadowOf(add).getNextStartedActivityForResult();
		RelativeInfoActivity list = start(RelativeInfoActivity.class, toList.intent);
		// Results go back innermost first, the list to the add form and then the add form to the
		// caller, the order in which the screens close.
		list.back.performClick();
		returnTo(add, toList, list);
		returnTo(caller, toAdd, add);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void addsCustomerWithCarers() throws Exception {
		login("broker", "123456");
		AddCustomerActivity a = start(AddCustomerActivity.class, new Intent());
		type(a, R.id.username, "周杰");
		type(a, R.id.customer_call, "13312345678");
		a.findViewById(R.id.layout_relative).performClick();
		addCarer(a, "周母", 1, "13312340001");

		// the carers list: add a second one, edit the first, delete the second
		a.findViewById(R.id.layout_relative).performClick();
		IntentForResult toList = shadowOf(a).getNextStartedActivityForResult();
		RelativeInfoActivity carers = start(RelativeInfoActivity.class, toList.intent);
		ListView list = (ListView) carers.findViewById(R.id.relatives_list);
		// The list opened a second time already holds the first carer.
		assertEquals(1, list.getAdapter().getCount());
		carers.add.performClick();
		addCarer(carers, "周弟", 3, "13312340002");
		assertEquals(2, list.getAdapter().getCount());

		// The row button with this id opens ModifyRelativeActivity for that carer, filled in with
		// its current name.
		row(list, 0).findViewById(R.id.relative_info_list_item_btn_add).performClick();
		IntentForResult toEdit = shadowOf(carers).getNextStartedActivityForResult();
		ModifyRelativeActivity edit = start(ModifyRelativeActivity.class, toEdit.intent);
		assertEquals("周母", ((TextView) edit.findViewById(R.id.relative_name)).getText().toString());
		type(edit, R.id.relative_phone, "13312340009");
		edit.findViewById(R.id.add_button).performClick();
		returnTo(carers, toEdit, edit);
		// Deleting needs no dialog: the count falls to 1 at once and the list stays open.
		row(list, 1).findViewById(R.id.relative_info_list_item_btn_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(carers.isFinishing());
		carers.back.performClick();
		returnTo(a, toList, carers);

		a.findViewById(R.id.add_button).performClick();
		waitForToast("添加客户：周杰成功");
		assertTrue(a.isFinishing());
		JSONArray customers = backendState().getJSONArray("customers");
		// The new customer is the last one in the backend's list.
		JSONObject c = customers.getJSONObject(customers.length() - 1);
		assertEquals("周杰", c.getString("name"));
		// Only the edited first carer was saved, and it has the new phone.
		assertEquals(1, c.getJSONArray("kinsfolk").length());
		JSONObject k = c.getJSONArray("kinsfolk").getJSONObject(0);
		assertEquals("周母", k.getString("name"));
		assertEquals("父母", k.getString("relation"));
		assertEquals("13312340009", k.getString("phone"));
	}

	@Test
	public void rejectsMissingFieldsBadIdAndKnownPhone() throws Exception {
		login("broker", "123456");
		AddCustomerActivity a = start(AddCustomerActivity.class, new Intent());
		a.findViewById(R.id.add_button).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.username, "周杰");
		a.findViewById(R.id.add_button).performClick();
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.customer_call, "13800000001");
		// An ID of 17 characters is refused; the 18-character value with a trailing X passes the
		// format check.
		type(a, R.id.user_id, "33010219800101123");
		a.findViewById(R.id.add_button).performClick();
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		// a valid ID passes, but the phone belongs to a customer already: the server's message
		type(a, R.id.user_id, "33010219800101123X");
		a.findViewById(R.id.add_button).performClick();
		waitForToast("该手机号的客户已存在");
		assertFalse(a.isFinishing());
		// Still 6 customers: the refused add stored nothing, and the form stays open.
		assertEquals(6, backendState().getJSONArray("customers").length());

		// the carer form wants a name and a phone
		a.findViewById(R.id.layout_relative).performClick();
		// No result is handed back in this part, so a plain getNextStartedActivity is enough to
		// start the carer form.
		AddRelativeActivity add = start(AddRelativeActivity.class, shadowOf(a).getNextStartedActivity());
		add.findViewById(R.id.add_button).performClick();
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.relative_name, "周母");
		add.findViewById(R.id.add_button).performClick();
		assertEquals("请输入电话！", ShadowToast.getTextOfLatestToast());
		// Neither refused tap went on to the carer list.
		assertEquals(null, shadowOf(add).getNextStartedActivity());
	}
}
