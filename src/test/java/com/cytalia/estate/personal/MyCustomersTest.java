/*
 * Tests MyCustomersActivity: region and payment sort boxes that reorder the six-customer list
 * through a server reply, a row tap that opens CustomerDetailActivity, and the add button that
 * opens AddCustomerActivity. sortBy detects a reply by the adapter being replaced.
 */
package com.cytalia.estate.personal;

import static com.cytalia.estate.personal.CollectionTest.row;
import static com.cytalia.estate.personal.QiangkeTest.next;
import static com.cytalia.estate.personal.ReservationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;

import java.util.concurrent.Callable;

import org.junit.Test;

public class MyCustomersTest extends AppTest {

	/** Taps a sort box and waits for the reordered list the reply brings. */
	static void sortBy(MyCustomersActivity a, int box) {
		final ListView lv = (ListView) a.findViewById(R.id.customer_list);
		// Each sort reply installs a new adapter while the row count stays six, so adapter
		// identity, not the count, marks the reply as handled.
		final ListAdapter before = lv.getAdapter();
		a.findViewById(box).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != before;
			}
		});
	}

	@Test
	public void customersSortAndOpenTheirDetail() {
		login("broker", "123456");
		MyCustomersActivity a = start(MyCustomersActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.customer_list);
		waitForRows(lv, 6);
		// newest first
		assertEquals("魏女士", text(row(lv, 0), R.id.customer_name));

		sortBy(a, R.id.region_order);
		assertEquals("赵强", text(row(lv, 0), R.id.customer_name));
		sortBy(a, R.id.payment_order);
		// Choosing payment order unchecks region order, so only one sort box is checked at a time.
		assertFalse(((CheckBox) a.findViewById(R.id.region_order)).isChecked());
		assertEquals("魏女士", text(row(lv, 0), R.id.customer_name));
		// the chosen box tapped again sorts the other way
		sortBy(a, R.id.payment_order);
		assertEquals("王芳", text(row(lv, 0), R.id.customer_name));
		assertEquals("2", text(row(lv, 0), R.id.customerDetail3));
		assertEquals("李明", text(row(lv, 1), R.id.customer_name));

		// After the reverse sort, row 0 holds 王芳, so the detail intent must carry her record.
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals("王芳_2_13900000002_1_1_预算两百万_2",
				next(a, CustomerDetailActivity.class).getStringExtra("customer_info"));
		a.findViewById(R.id.add_customer).performClick();
		next(a, AddCustomerActivity.class);
	}
}
