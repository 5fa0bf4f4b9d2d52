/*
 * Opens two activities directly with empty intents and checks their initial state: ShowReceive's
 * default title and content, and NewCustomerDetailActivity's action-bar title, read-only name
 * field and edit toggle.
 */
package com.cytalia.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cytalia.estate.housegrounp.activity.NewCustomerDetailActivity;

import org.junit.Test;

/** Screens only an intent opens; nothing in the app starts them. */
public class UnlinkedScreensTest extends AppTest {

	@Test
	public void showReceiveShowsItsLayout() {
		ShowReceive a = start(ShowReceive.class, new Intent());
		assertEquals("消息", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("暂无内容", ((TextView) a.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void newCustomerDetailShowsReadOnlyFieldsThatTheEditIconOpens() {
		NewCustomerDetailActivity a = start(NewCustomerDetailActivity.class, new Intent());
		// The title sits in a custom action bar view, not in the activity layout, so it is reached
		// through getCustomView.
		assertEquals("客户详情", ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title))
				.getText().toString());
		TextView name = (TextView) a.findViewById(R.id.et_left_content);
		assertEquals("客户姓名", name.getText().toString());
		assertFalse(name.isEnabled());
		// The call button is hidden from the start with an empty intent.
		assertEquals(View.GONE, a.findViewById(R.id.call_phone).getVisibility());
		a.findViewById(R.id.edit_phone).performClick();
		// Tapping the edit icon switches the fields from read-only to editable.
		assertTrue(name.isEnabled());
	}
}
