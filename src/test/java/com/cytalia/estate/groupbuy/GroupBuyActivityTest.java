/*
 * Drives the group-buy list. Filter panels for region, class and price narrow the four loaded
 * rows, a title tap clears them all, and only the unfiltered list is kept in the database. A
 * keyword search is checked, as are the intents a row tap and a row's sign-up button start. A
 * reply missing fields must not wipe the shown list. openTab starts the screen and waits for four
 * rows; pick and waitForCount wait for the panel and the list to settle before asserting.
 */
package com.cytalia.estate.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.MyDatabase;

import java.util.concurrent.Callable;

import org.junit.Test;

public class GroupBuyActivityTest extends AppTest {

	/**
	 * The content of MainActivity's 团购 tab (a plain intent), with its list loaded. Robolectric's
	 * TabHost does not start a tab's activity, so it is started here as the tab would.
	 */
	private GroupBuyActivity openTab() {
		GroupBuyActivity a = start(GroupBuyActivity.class, new Intent());
		waitForRows((ListView) a.findViewById(R.id.group_buy_list), 4);
		return a;
	}

	private static void waitForCount(final ListView list, final int rows) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An exact count is required, so a list that is still on its old rows keeps the
				// wait going.
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	/** Opens a filter panel and picks the entry with the given text. */
	private static void pick(GroupBuyActivity a, int button, String entry) {
		a.findViewById(button).performClick();
		final ListView panel = (ListView) a.findViewById(R.id.group_screening_list);
		// The panel must show at least two entries before it is searched.
		waitForRows(panel, 2);
		for (int i = 0; i < panel.getAdapter().getCount(); i++) {
			// Entries are compared with equals against the adapter items, so the items must be the
			// strings shown.
			if (entry.equals(panel.getAdapter().getItem(i))) {
				// The row view is null, so the click listener must rely on the position alone.
				panel.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	@Test
	public void filtersNarrowTheListAndTheTitleClearsThem() {
		GroupBuyActivity a = openTab();
		ListView list = (ListView) a.findViewById(R.id.group_buy_list);

		pick(a, R.id.screening_btn_region, "西湖区");
		// The region filter cuts the four rows to two and shows the chosen region on its button;
		// the class filter then leaves one.
		waitForCount(list, 2);
		assertEquals("西湖区", ((TextView) a.findViewById(R.id.screening_textview_region)).getText().toString());
		pick(a, R.id.screening_btn_class, "公寓");
		waitForCount(list, 1);
		assertEquals("湖畔雅苑看房团", title(list, 0));

		// A title tap clears every filter and reloads all four rows, so the price filter below
		// starts from the full list.
		a.findViewById(R.id.title_txt).performClick();
		waitForCount(list, 4);
		pick(a, R.id.screening_btn_price, "2万以上");
		waitForCount(list, 1);
		assertEquals("云栖山庄品鉴团", title(list, 0));
		// only the unfiltered list is kept for the next start
		assertEquals(4, new MyDatabase(a).findAllGroupBuyItems().size());
	}

	@Test
	public void searchThenOpenRowAndSignUpFromRow() {
		GroupBuyActivity a = openTab();
		ListView list = (ListView) a.findViewById(R.id.group_buy_list);

		// The first click reveals the search field and the second submits its text.
		a.findViewById(R.id.search_action_bar_btn_search).performClick();
		((TextView) a.findViewById(R.id.search_action_bar_edittext)).setText("滨江");
		a.findViewById(R.id.search_action_bar_btn_search).performClick();
		waitForCount(list, 1);
		assertEquals("滨江公寓青年团", title(list, 0));

		// The row's intent carries its PromId, its title and From "GroupBuy".
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupBuyInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("PromId", -1));
		assertEquals("滨江公寓青年团", detail.getStringExtra("GroupTitle"));
		assertEquals("GroupBuy", detail.getStringExtra("From"));

		// without a customer the row's button opens the sign-up form
		list.getAdapter().getView(0, null, list).findViewById(R.id.group_buy_list_item_registration).performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupBuyParticipateActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(2, form.getIntExtra("PromId", -1));
	}

	@Test
	public void replyLackingAFieldKeepsTheShownList() {
		GroupBuyActivity a = openTab();
		ListView list = (ListView) a.findViewById(R.id.group_buy_list);
		a.findViewById(R.id.title_txt).performClick();
		// the real request gives way to the reply below, and outlives no test
		a.httpTaskHandler.cancel(true);
		HttpTaskResult reply = new HttpTaskResult();
		reply.setMethod("getAllGroupBuy");
		reply.setHttpResult("{\"count\":1,\"items\":[{\"prom_id\":9}]}");
		// A reply whose item lacks fields is fed straight to the callback. The progress bar must
		// still end up hidden.
		a.OnHttpTaskComplete(reply);
		assertEquals(View.GONE, a.findViewById(R.id.title_progress_bar).getVisibility());

		// Row 3 is still the old list's fourth row, so the reply was not applied over it.
		list.performItemClick(null, 3, 3);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(title(list, 3), detail.getStringExtra("GroupTitle"));
	}

	private static String title(ListView list, int row) {
		// The title is read from a freshly built row view rather than from one on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.group_buy_list_item_title))
				.getText().toString();
	}
}
