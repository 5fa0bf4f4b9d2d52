/*
 * Robolectric tests of MyCustomerNewActivity's two tabs, run after a broker login. Each tab puts a
 * single customer list into the fl_content frame. Tapping tv_liji shows six customers and tapping
 * tv_my shows three, and the third column's header text changes with the tab. The helpers read
 * rows through the adapter rather than from laid-out children. A row tap must start
 * CustomerDetailActivity with the customer packed into one string extra.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;

import org.junit.Test;

public class CustomerListTest extends AppTest {

	/**
	 * Builds the row straight from the adapter with no view to recycle, so it works for rows that
	 * are not on screen; it throws ClassCastException if the id is not a TextView.
	 */
	static String cell(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list of the tab now shown, once it has the given number of rows. */
	static ListView shownList(MyCustomerNewActivity a, int rows) {
		ViewGroup content = (ViewGroup) a.findViewById(R.id.fl_content);
		// Exactly one child means the earlier tab's view was replaced, not stacked under the new
		// one.
		assertEquals(1, content.getChildCount());
		ListView list = (ListView) content.findViewById(R.id.customer_list);
		waitForRows(list, rows);
		// Asserted exactly after the wait, so a list with more rows than expected fails here.
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void tabsShowAllAndWarningCustomers() {
		login("broker", "123456");
		MyCustomerNewActivity a = start(MyCustomerNewActivity.class, new Intent());
		ListView list = shownList(a, 6);
		assertEquals("魏女士", cell(list, 0, R.id.customer_name)); // newest first
		assertEquals("付费", ((TextView) a.findViewById(R.id.column3)).getText().toString());

		a.findViewById(R.id.tv_my).performClick();
		list = shownList(a, 3);
		// binding ends in 6 days, warned since today: marked new
		assertEquals("陈静new", cell(list, 0, R.id.customer_name));
		assertEquals("6", cell(list, 0, R.id.customerDetail3));
		assertEquals("王芳", cell(list, 1, R.id.customer_name));
		assertEquals("1", cell(list, 1, R.id.customerDetail3));
		assertEquals("剩余天数", ((TextView) a.findViewById(R.id.column3)).getText().toString());

		// Switching away and back checks that each tab reloads to its own count while the frame
		// still holds one child.
		a.findViewById(R.id.tv_liji).performClick();
		shownList(a, 6);
		a.findViewById(R.id.tv_my).performClick();
		shownList(a, 3);
	}

	@Test
	public void rowOpensCustomerDetail() {
		login("broker", "123456");
		MyCustomerNewActivity a = start(MyCustomerNewActivity.class, new Intent());
		ListView list = shownList(a, 6);
		// Position 5 is the last of the six rows; a null view is passed, so the handler must work
		// from the position alone for this test to pass.
		list.performItemClick(null, 5, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("李明_1_13800000001_1_2_想要三居室_1", detail.getStringExtra("customer_info"));
	}
}
