/*
 * Checks the local cache behind the group-buy screens and two MyDatabase queries. A list and a
 * detail opened online must show again offline, and a detail never opened online stays empty.
 * executeSQL still gives a working cursor after other calls have used the database. findPartsNews
 * returns a full part even when the saved ids have gaps. detail starts GroupBuyInfoActivity the
 * way the group-buy list does, and title reads its heading.
 */
package com.cytalia.estate.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.bean.NewsItem;
import com.cytalia.estate.groupbuy.GroupBuyActivity;
import com.cytalia.estate.groupbuy.GroupBuyInfoActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyDatabaseTest extends AppTest {

	private static GroupBuyInfoActivity detail(int promId) {
		return start(GroupBuyInfoActivity.class, new Intent().putExtra("PromId", promId).putExtra("From", "GroupBuy"));
	}

	private static String title(GroupBuyInfoActivity a) {
		return ((TextView) a.findViewById(R.id.group_buy_info_title)).getText().toString();
	}

	@Test
	public void groupBuyListAndDetailSeenOnlineShowOffline() {
		GroupBuyActivity list = start(GroupBuyActivity.class, new Intent());
		// Loading the list and detail 3 online is what fills the cache read offline below.
		waitForRows((ListView) list.findViewById(R.id.group_buy_list), 4);
		final GroupBuyInfoActivity online = detail(3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title(online).length() > 0;
			}
		});

		goOffline();
		list = start(GroupBuyActivity.class, new Intent());
		// Offline, the four cached rows are there at once, alongside the no-network dialog.
		assertEquals(4, ((ListView) list.findViewById(R.id.group_buy_list)).getAdapter().getCount());
		assertEquals("网络连接不可用，请您先连接到网络",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		GroupBuyInfoActivity offline = detail(3);
		assertEquals("湖畔雅苑看房团", title(offline));
		assertEquals("已有5人报名", ((TextView) offline.findViewById(R.id.group_buy_info_enroll_total)).getText().toString());
		// a promotion never opened online stays empty
		assertEquals("", title(detail(4)));
	}

	@Test
	public void executeSQLAfterAnotherCallClosedTheDatabase() {
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		// The first cursor is closed and another query runs in between; the next executeSQL must
		// still return a cursor that can move to its first row.
		db.executeSQL("SELECT * FROM News").close();
		db.findAllBuildingItems();
		Cursor c = db.executeSQL("SELECT count(*) FROM News");
		assertTrue(c.moveToFirst());
		c.close();
	}

	@Test
	public void partsNewsLooksUpEachIndexOfThePart() {
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		// The ids skip from 31 to 39, yet part 3 returns three items with 新闻39 third, so items are
		// found by position, not by consecutive id.
		for (int id : new int[] { 30, 31, 39, 40 }) {
			NewsItem item = new NewsItem();
			item.setNewsId(id);
			item.setNewsTitle("新闻" + id);
			db.savaOneNews(item);
		}
		List<NewsItem> part = db.findPartsNews(3);
		assertEquals(3, part.size());
		assertEquals("新闻39", part.get(2).getNewsTitle());
	}
}
