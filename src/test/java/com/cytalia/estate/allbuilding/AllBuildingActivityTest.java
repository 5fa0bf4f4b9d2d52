/*
 * Robolectric tests of the building list screen against the stub backend. They cover the full
 * list, the region, class and price filters, keyword search, the offline SQLite fallback, closing
 * the filter panel and booking while logged out. All filters share one screening list: a button
 * opens the panel, choose waits until the entry exists and clicks it, and the test waits for the
 * list to reload with the expected names. The package-private static helpers are reused by other
 * tests in the package.
 */
package com.cytalia.estate.allbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.personal.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AllBuildingActivityTest extends AppTest {

	/**
	 * Order in which the stub returns the unfiltered list; startList waits for exactly this
	 * sequence.
	 */
	private static final String[] ALL = { "西湖花园", "滨江公寓", "余杭别墅", "钱塘新城", "湖畔雅苑", "云栖山庄" };

	/** The building names the list shows, row by row. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// getView with a null convertView inflates a fresh row, so this reads what the adapter
		// would show; a null adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.allbuilding_list_item_title)).getText().toString());
		}
		return names;
	}

	static void waitForNames(final ListView list, final String... expected) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exact ordered match: extra or reordered rows keep waiting, and an empty expected
				// list waits for an empty list.
				return names(list).equals(Arrays.asList(expected));
			}
		});
	}

	/** Opens a filter panel and picks the entry at position once the entries have come. */
	static void pick(AllBuildingActivity a, int button, int position) {
		a.findViewById(button).performClick();
		choose(a, position);
	}

	static void choose(AllBuildingActivity a, int position) {
		ListView entries = (ListView) a.findViewById(R.id.allbuilding_screening_list);
		// Entries load asynchronously, so it waits until row position exists, which needs position
		// + 1 rows.
		waitForRows(entries, position + 1);
		// The position is passed as the item id too.
		entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
	}

	private AllBuildingActivity startList() {
		AllBuildingActivity a = start(AllBuildingActivity.class, new Intent());
		waitForNames((ListView) a.findViewById(R.id.allbuilding_list), ALL);
		return a;
	}

	@Test
	public void listShowsAllBuildings() {
		AllBuildingActivity a = startList();
		ListView list = (ListView) a.findViewById(R.id.allbuilding_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("18500元/m²", ((TextView) row.findViewById(R.id.allbuilding_list_item_price)).getText().toString());
		assertEquals("西湖区·文三路", ((TextView) row.findViewById(R.id.allbuilding_list_item_area)).getText().toString());
	}

	@Test
	public void eachFilterShowsOnlyMatchingBuildings() {
		AllBuildingActivity a = startList();
		ListView list = (ListView) a.findViewById(R.id.allbuilding_list);

		a.findViewById(R.id.screening_btn_region).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.screening_gridview_layout).getVisibility());
		assertEquals("请选择区域", ((TextView) a.findViewById(R.id.building_screening_title)).getText().toString());
		// Region entry 2 is 滨江区, as the label asserts below, and it narrows the list to two
		// buildings.
		choose(a, 2);
		waitForNames(list, "滨江公寓", "钱塘新城");
		assertEquals("滨江区", ((TextView) a.findViewById(R.id.screening_textview_region)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.screening_gridview_layout).getVisibility());

		// Tapping the title resets the filters and reloads the whole list.
		a.findViewById(R.id.title_txt).performClick();
		waitForNames(list, ALL);
		pick(a, R.id.screening_btn_class, 3);
		waitForNames(list, "余杭别墅", "云栖山庄");

		a.findViewById(R.id.title_txt).performClick();
		waitForNames(list, ALL);
		pick(a, R.id.screening_btn_price, 1);
		waitForNames(list, "滨江公寓", "湖畔雅苑");
	}

	@Test
	public void keywordSearchAndCancel() {
		AllBuildingActivity a = startList();
		ListView list = (ListView) a.findViewById(R.id.allbuilding_list);

		// The first tap opens the search bar; the second tap, with text entered, runs the search.
		a.findViewById(R.id.search_action_bar_btn_search).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar_btn_search).getVisibility());
		((TextView) a.findViewById(R.id.search_action_bar_edittext)).setText("良渚");
		a.findViewById(R.id.search_action_bar_btn_search).performClick();
		// 良渚 appears in no building name, yet 余杭别墅 is returned.
		waitForNames(list, "余杭别墅");

		// Cancel hides the search bar and restores the unfiltered list.
		a.findViewById(R.id.search_action_bar_btn_cancel).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.action_bar_btn_search).getVisibility());
		waitForNames(list, ALL);
	}

	/** Starts the list again with no network, where only the SQLite copy can fill it. */
	private static AllBuildingActivity startOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network must be gone before start so that the screen's first load already sees no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		return start(AllBuildingActivity.class, new Intent());
	}

	@Test
	public void cachedListShowsOfflineOnTheNextStart() {
		// The online load is finished first so its rows are stored; the offline names are then
		// read without waitFor, so they must be present once setup returns.
		startList().finish();
		AllBuildingActivity a = startOffline();
		assertEquals(Arrays.asList(ALL), names((ListView) a.findViewById(R.id.allbuilding_list)));
		// Offline, the cached list still shows along with the no-network alert.
		assertEquals("网络连接不可用，请您先连接到网络",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Only the unfiltered list is kept for offline use, not a keyword search's rows. */
	@Test
	public void searchResultsAreNotKeptForOffline() {
		AllBuildingActivity a = startList();
		a.findViewById(R.id.search_action_bar_btn_search).performClick();
		((TextView) a.findViewById(R.id.search_action_bar_edittext)).setText("良渚");
		a.findViewById(R.id.search_action_bar_btn_search).performClick();
		waitForNames((ListView) a.findViewById(R.id.allbuilding_list), "余杭别墅");
		// Seeing ALL after the offline restart shows that the search result did not replace the
		// stored list.
		a.finish();

		a = startOffline();
		assertEquals(Arrays.asList(ALL), names((ListView) a.findViewById(R.id.allbuilding_list)));
	}

	/** A filter at index 0 ("不限") is left out of the request; the others combine. */
	@Test
	public void filtersCombineAndNoLimitDropsOne() {
		AllBuildingActivity a = startList();
		ListView list = (ListView) a.findViewById(R.id.allbuilding_list);

		pick(a, R.id.screening_btn_region, 2);
		waitForNames(list, "滨江公寓", "钱塘新城");
		// Class 1 keeps region 2: of 滨江公寓 and 钱塘新城, only 钱塘新城 is left.
		pick(a, R.id.screening_btn_class, 1);
		waitForNames(list, "钱塘新城");
		pick(a, R.id.screening_btn_region, 0);
		// Region 0 drops the region condition, so class 1 alone gives 西湖花园 and 钱塘新城, and the label
		// returns to 按区域.
		waitForNames(list, "西湖花园", "钱塘新城");
		assertEquals("按区域", ((TextView) a.findViewById(R.id.screening_textview_region)).getText().toString());

		// a pick that matches nothing clears the list and says so
		pick(a, R.id.screening_btn_price, 1);
		waitForNames(list);
		assertEquals("无楼盘内容！", ShadowToast.getTextOfLatestToast());
	}

	/** A second tap on the open filter or the back key closes the panel; back is only taken while it is open. */
	@Test
	public void filterPanelCloses() {
		AllBuildingActivity a = startList();
		View panel = a.findViewById(R.id.screening_gridview_layout);
		a.findViewById(R.id.screening_btn_region).performClick();
		// A second tap on the same filter button closes the panel it opened.
		a.findViewById(R.id.screening_btn_region).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		a.findViewById(R.id.screening_btn_price).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// true means the back key was consumed to close the panel; false once closed, so back
		// falls through to normal handling.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}

	/** Logged out, a row's book button asks for login first. */
	@Test
	public void bookWhileLoggedOutOpensLogin() {
		AllBuildingActivity a = startList();
		ListView list = (ListView) a.findViewById(R.id.allbuilding_list);
		// No login happens in this test, and forgetSingletons cleared any earlier session, so the
		// row's button takes the logged-out path.
		list.getAdapter().getView(0, null, list).findViewById(R.id.allbuilding_list_item_btn).performClick();

		assertEquals("请你先登录，再进行预约。", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is opened without extras.
		assertTrue(next.getExtras() == null || next.getExtras().isEmpty());
	}
}
