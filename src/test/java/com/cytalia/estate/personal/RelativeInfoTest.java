/*
 * Drives the relatives screen end to end: each test logs in as the broker, taps through from the
 * customer detail screen to RelativeInfoActivity, and starts from two rows shown. Every change
 * made in the UI (delete, add, edit) is then checked twice, in the rendered rows and in the
 * kinsfolk array the backend keeps for the first customer. Checking both sides means a screen that
 * updates without the server, or a server that changes without the screen, fails the test.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;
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
import com.cytalia.estate.common.HttpTaskResult;

import org.json.JSONArray;
import org.junit.Test;

/** A customer's relatives, kept on the server: RelativeInfoActivity opened from CustomerDetailActivity. */
public class RelativeInfoTest extends AppTest {

	/**
	 * Goes through the detail screen instead of starting RelativeInfoActivity directly, so the
	 * test uses the exact Intent the view-relative button builds; customer_info is passed as the
	 * underscore-joined record that screen receives.
	 */
	static RelativeInfoActivity openFromDetail() {
		login("broker", "123456");
		CustomerDetailActivity d = start(CustomerDetailActivity.class,
				new Intent().putExtra("customer_info", "李明_1_13800000001_1_2_想要三居室_1"));
		d.findViewById(R.id.btn_view_relative).performClick();
		// getNextStartedActivity only returns the Intent the click asked for; Robolectric does not
		// launch it, so it is handed to start here.
		return start(RelativeInfoActivity.class, shadowOf(d).getNextStartedActivity());
	}

	/**
	 * Asserts the count exactly after the wait, so a list with more rows than expected still
	 * fails.
	 */
	static ListView list(Activity a, int rows) {
		ListView list = (ListView) a.findViewById(R.id.relatives_list);
		waitForRows(list, rows);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	/**
	 * Builds a fresh row straight from the adapter with no convertView, so rows are read without
	 * layout or scrolling; clicks on its buttons reach whatever listeners getView attached.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads server state, not the screen: the kinsfolk array of customers[0].
	 */
	static JSONArray kinsfolk() throws Exception {
		return backendState().getJSONArray("customers").getJSONObject(0).getJSONArray("kinsfolk");
	}

	@Test
	public void listsAndDeletesRelatives() throws Exception {
		RelativeInfoActivity r = openFromDetail();
		ListView list = list(r, 2);
		assertEquals("姓名：李红", ((TextView) row(list, 0).findViewById(R.id.relative_info_list_item_name)).getText().toString());
		assertEquals("关系：父母", ((TextView) row(list, 1).findViewById(R.id.relative_info_list_item_relative)).getText().toString());

		// Deletes the second of two rows; afterwards both the adapter and the server array must
		// hold 1, and the surviving entry must be the first one, unchanged.
		row(list, 1).findViewById(R.id.relative_info_list_item_btn_delete).performClick();
		// The toast marks the reply as handled, so the counts below are read only after it.
		waitForToast("删除成功！");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, kinsfolk().length());
		assertEquals("李红", kinsfolk().getJSONObject(0).getString("name"));
	}

	@Test
	public void failedEditStopsTheSpinner() {
		RelativeInfoActivity r = openFromDetail();
		row(list(r, 2), 0).findViewById(R.id.relative_info_list_item_btn_add).performClick();
		ModifyRelativeActivity edit = start(ModifyRelativeActivity.class, shadowOf(r).getNextStartedActivity());
		edit.findViewById(R.id.add_button).performClick();
		// The spinner shows as soon as the save is submitted, before any reply.
		assertEquals(View.VISIBLE, edit.mProgressBar.getVisibility());
		// the real request gives way to the failed reply below, and outlives no test
		edit.httpTaskHandler.cancel(true);
		// A hand-built reply carrying the edit method name and an error body is delivered straight
		// to the callback; it must hide the spinner just as a real failure would.
		HttpTaskResult failed = new HttpTaskResult();
		failed.setMethod("editCustomerKinsfolk");
		failed.setHttpResult("error");
		edit.OnHttpTaskComplete(failed);
		assertEquals(View.GONE, edit.mProgressBar.getVisibility());
	}

	@Test
	public void addsAndEditsRelatives() throws Exception {
		RelativeInfoActivity r = openFromDetail();
		list(r, 2);
		// The add button is reached through a field of the activity, not by id.
		r.add.performClick();
		AddRelativeActivity add = start(AddRelativeActivity.class, shadowOf(r).getNextStartedActivity());
		((TextView) add.findViewById(R.id.relative_name)).setText("李四");
		((TextView) add.findViewById(R.id.relative_phone)).setText("13800000013");
		((Spinner) add.findViewById(R.id.relative)).setSelection(4);
		// Spinner position 4 must be stored as 朋友; it lands in kinsfolk index 2, the third entry
		// after the two existing ones.
		add.findViewById(R.id.add_button).performClick();
		waitForToast("添加成功！");
		// A successful add closes the form.
		assertTrue(add.isFinishing());
		assertEquals("朋友", kinsfolk().getJSONObject(2).getString("relation"));

		// the list below takes the add back in onNewIntent and shows the new relative
		Intent back = shadowOf(add).getNextStartedActivity();
		// CLEAR_TOP with SINGLE_TOP returns to the existing list rather than a new one, which is
		// why onNewIntent is called on r itself.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		r.onNewIntent(back);
		// Three rows: the two originals plus the one just added.
		ListView list = list(r, 3);
		// The row button with id btn_add is the one that opens ModifyRelativeActivity.
		row(list, 0).findViewById(R.id.relative_info_list_item_btn_add).performClick();
		ModifyRelativeActivity edit = start(ModifyRelativeActivity.class, shadowOf(r).getNextStartedActivity());
		((TextView) edit.findViewById(R.id.relative_phone)).setText("13800000019");
		edit.findViewById(R.id.add_button).performClick();
		waitForToast("修改成功！");
		assertEquals("13800000019", kinsfolk().getJSONObject(0).getString("phone"));
		// Only the phone was changed, so the relation must stay as it was.
		assertEquals("夫妻", kinsfolk().getJSONObject(0).getString("relation"));
		// Saving the edit starts the list again, and it must still show three rows.
		list(start(RelativeInfoActivity.class, shadowOf(edit).getNextStartedActivity()), 3);
	}
}
