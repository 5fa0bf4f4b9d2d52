/*
 * Logs in as the broker and checks the results screen against the backend: the sales list and the
 * customer-count and sales-total headers it shows.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;

import org.junit.Test;

public class ResultsTest extends AppTest {

	@Test
	public void listsSalesFromGetMyMoney() {
		login("broker", "123456");
		MyResultsActivity r = start(MyResultsActivity.class, new Intent());
		ListView list = (ListView) r.findViewById(R.id.sales_list);
		waitForRows(list, 3);
		// The count is asserted after the wait, so an extra row also fails.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("我的客户数：6", ((TextView) r.findViewById(R.id.customer_count)).getText().toString());
		assertEquals("我的销售总额：566万", ((TextView) r.findViewById(R.id.sales_amount)).getText().toString());
		// newest sale first
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2015-03-18", ((TextView) row.findViewById(R.id.sales_date)).getText().toString());
		assertEquals("滨江公寓 1套  96万", ((TextView) row.findViewById(R.id.sales_detail)).getText().toString());
		// Index 2 is the last row, which is the oldest sale.
		row = list.getAdapter().getView(2, null, list);
		assertEquals("钱塘新城 1套  150万", ((TextView) row.findViewById(R.id.sales_detail)).getText().toString());
	}
}
