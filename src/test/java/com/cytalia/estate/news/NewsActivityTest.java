/*
 * Checks that NewsActivity builds one radio tab per news category once the categories arrive, and
 * keeps the tab strip and the ViewPager in step in both directions. When the activity comes back
 * to the foreground, it expects the strip to be rebuilt with the first tab selected and the pager
 * on page 0.
 */
package com.cytalia.estate.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsActivityTest extends AppTest {

	/** Waits until the strip holds three tabs other than old. */
	private static void waitForTabs(final RadioGroup tabs, final View old) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Passing null as old accepts any first child; after a restart the first child
				// must be a new view, which proves the strip was rebuilt and not merely kept.
				return tabs.getChildCount() == 3 && tabs.getChildAt(0) != old;
			}
		});
	}

	@Test
	public void oneTabPerCategoryAndTappingATabMovesThePager() {
		// setup runs create, start and resume, and the categories then arrive asynchronously.
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, new Intent()).setup();
		RadioGroup tabs = (RadioGroup) c.get().findViewById(R.id.tabs);
		waitForTabs(tabs, null);
		assertEquals("楼市动态", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("购房指南", ((RadioButton) tabs.getChildAt(2)).getText().toString());
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.news_pager);
		// The pager has as many pages as there are tabs, three.
		assertEquals(3, pager.getAdapter().getCount());

		tabs.getChildAt(2).performClick();
		// A tab click moves the pager to the tab's index, here 2.
		assertEquals(2, pager.getCurrentItem());
		// a swipe moves the tab too
		pager.setCurrentItem(0);
		// Setting the page from code fires the pager's page-change handling, which checks the
		// matching tab.
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());

		// back from another screen the strip is built again, with the first tab selected
		c.pause().stop().restart().start().resume();
		waitForTabs(tabs, tabs.getChildAt(0));
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
		// The pager is reset to page 0 along with the strip.
		assertEquals(0, pager.getCurrentItem());
	}
}
