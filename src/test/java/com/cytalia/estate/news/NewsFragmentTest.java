/*
 * Exercises the first category page inside NewsActivity's pager. The list helper finds the page's
 * fragment by the tag FragmentPagerAdapter gives it and waits for a given number of news rows,
 * adding EXTRA_ROWS for the rows that are not news. The tests cover the top-news header pager,
 * refresh and load-more driven by main-looper time, a page view rebuilt after being swiped away,
 * opening a news detail, and a page reply handed straight to the fragment. waitForRequests relies
 * on AsyncTasks running one after another to know that every queued request has finished.
 */
package com.cytalia.estate.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.common.HttpTaskResult;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The 楼市动态 page of NewsActivity: 2 top items and 7 others, 5 per list page. */
public class NewsFragmentTest extends AppTest {

	/** The XListView's own header, the top-news header and its footer come with the news rows. */
	private static final int EXTRA_ROWS = 3;

	/**
	 * Set at the start of each test, because list looks the fragments up through it.
	 */
	private NewsActivity a;

	/** The list of the category page at index page, once it shows rows news rows. */
	private ListView list(int page, final int rows) {
		// FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>.
		final String tag = "android:switcher:" + R.id.news_pager + ":" + page;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
				// The fragment can exist before its view is created, so both have to be present.
				return f != null && f.getView() != null;
			}
		});
		View view = a.getSupportFragmentManager().findFragmentByTag(tag).getView();
		final ListView list = (ListView) view.findViewById(R.id.news_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// For example, 5 news rows make the list count 5 + 3 = 8.
				return list.getCount() == rows + EXTRA_ROWS;
			}
		});
		return list;
	}

	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.news_title)).getText().toString();
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void listWithTopNewsThenRefreshAndLoadMore() {
		a = start(NewsActivity.class, new Intent());
		ListView list = list(0, 5);
		// Positions 0 and 1 are the list's own header and the top-news header, so position 2 is
		// the first news row.
		assertEquals("三月成交量回升", title(list, 2));
		// The top-news header is position 1; its title holder only becomes visible once the top
		// items have loaded.
		final View header = list.getAdapter().getView(1, null, list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return header.findViewById(R.id.title_holder).getVisibility() == View.VISIBLE;
			}
		});
		TextView topTitle = (TextView) header.findViewById(R.id.news_title);
		assertEquals("春季楼市开盘潮", topTitle.getText().toString());
		ViewPager top = (ViewPager) header.findViewById(R.id.pager);
		assertEquals(4, top.getAdapter().getCount());
		// Moving the top pager to page 2 changes the title under it, so the title follows the
		// pager.
		top.setCurrentItem(2);
		assertEquals("滨江新盘热销", topTitle.getText().toString());

		// refresh: the list empties, and page 1 comes back after 500 ms
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(EXTRA_ROWS, list.getCount());
		idle(500);
		list(0, 5);

		// load more: page 2 is added after 2000 ms
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idle(2000);
		list(0, 7);
		// Position 8 is the seventh news row: 2 leading rows plus 6.
		assertEquals("地铁沿线楼盘", title(list, 8));
	}

	@Test
	public void rebuiltCategoryViewStartsAgainAtPageOne() {
		a = start(NewsActivity.class, new Intent());
		ListView list = list(0, 5);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idle(2000);
		list(0, 7);

		// swiping two pages away drops the first page's view, and swiping back builds it again, once
		ViewPager pager = (ViewPager) a.findViewById(R.id.news_pager);
		// From page 2, page 0 is two pages away, beyond the pager's default offscreen limit of
		// one, so its view is destroyed; coming back to 0 creates it again.
		for (int page : new int[] { 1, 2, 1, 0 }) {
			pager.setCurrentItem(page);
		}
		// The rebuilt view shows 5 rows, page 1 only, not the 7 it had before it was dropped.
		list = list(0, 5);
		waitForRequests();
		// After every queued request has finished the count is still 8, so the rebuilt view loaded
		// its first page only once.
		assertEquals(5 + EXTRA_ROWS, list.getCount());
		assertEquals("三月成交量回升", title(list, 2));
	}

	/** The app's requests run one after another, so one more task ends after all of them. */
	private static void waitForRequests() {
		// The anonymous task can only set a flag through a final array, which the wait then reads.
		final boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	@Test
	public void rowOpensNewsDetail() {
		a = start(NewsActivity.class, new Intent());
		ListView list = list(0, 5);
		// Position 3 is the second news row, and the test expects it to open news_id 4.
		list.performItemClick(null, 3, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("news_id", 0));

		final NewsDetailActivity detail = start(NewsDetailActivity.class, i);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail's content is filled asynchronously, so the test waits for non-empty
				// text before checking title and body.
				return ((TextView) detail.findViewById(R.id.news_content)).getText().length() > 0;
			}
		});
		assertEquals("西湖区土地出让", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.news_content)).getText().toString().contains("两宗地块成交"));
	}

	@Test
	public void aPageReplyReachesTheListAtOnce() {
		a = start(NewsActivity.class, new Intent());
		ListView list = list(0, 5);
		NewsFragment f = (NewsFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.news_pager + ":0");
		// The reply is built by hand with the list-page method name and one item, and passed
		// straight to the fragment's callback instead of going over the network.
		HttpTaskResult reply = new HttpTaskResult();
		reply.setMethod("NewsListPage");
		reply.setHttpResult("{\"items\":[{\"add_time\":\"2026-03-01\",\"app_picture_top\":\"/images/n.png\","
				+ "\"description\":\"新盘\",\"news_id\":\"20\",\"news_title\":\"新盘入市\","
				+ "\"picture_url\":\"/images/n.png\",\"type\":\"1\"}]}");
		f.OnHttpTaskComplete(reply);
		// what the list counts, before any layout, is what it lays out next
		assertEquals(6 + EXTRA_ROWS, list.getCount());
		// The new item is appended after the 5 existing rows, so it is the sixth news row, at
		// position 2 + 5 = 7.
		assertEquals("新盘入市", title(list, 7));
	}
}
