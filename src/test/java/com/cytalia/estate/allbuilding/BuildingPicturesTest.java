/*
 * Checks the two picture screens that building1's extras open. The floor-plan grid opens a
 * full-screen pager popup at the tapped plan, and a tap on the popup closes it. The album has one
 * action-bar tab per picture type, stays in step with its pager, and is rebuilt with its pictures
 * after a recreate. Every test waits through waitForRows or waitFor until the content has loaded
 * before touching it.
 */
package com.cytalia.estate.allbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BuildingPicturesTest extends AppTest {

	/** BuildingInfoActivity opens both screens with these two extras. */
	static Intent building1() {
		return new Intent().putExtra("BuildingId", 1).putExtra("BuildingName", "西湖花园");
	}

	@Test
	public void floorPlansOpenFullScreenAtTheTappedOne() {
		BuildingApartmentLayoutActivity a = start(BuildingApartmentLayoutActivity.class, building1());
		GridView grid = (GridView) a.findViewById(R.id.building_order_gridview);
		// Three plans must be loaded; index 1 is the second plan, whose title and size are
		// checked.
		waitForRows(grid, 3);
		TextView name = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.building_apartment_layout_gridview_item_title);
		assertEquals("B户型(89m²)", name.getText().toString());

		// Clicking position 1 must open the pager at item 1, so the grid index and the pager index
		// line up.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(1, ((ViewPager) popup.getContentView().findViewById(R.id.building_gallery_viewpager)).getCurrentItem());
		// A tap on the popup's outer layout dismisses it.
		popup.getContentView().findViewById(R.id.dialog_layout).performClick();
		assertFalse(popup.isShowing());
	}

	/** One action-bar tab per picture type, in tab mode, and swiping the pager selects the tab. */
	@Test
	public void albumHasATabPerTypeThatFollowsThePager() {
		final BuildingGalleryActivity a = start(BuildingGalleryActivity.class, building1());
		final ActionBar bar = a.getSupportActionBar();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getTabCount() == 3;
			}
		});
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals("效果图", bar.getTabAt(0).getText());
		assertEquals("实景图", bar.getTabAt(1).getText());
		assertEquals("样板间", bar.getTabAt(2).getText());

		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		// The main looper is drained before the selected tab is read, so any selection posted by
		// the page change has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, bar.getSelectedNavigationIndex());
	}

	/** Turning the device makes the album again, its pages still showing their pictures. */
	@Test
	public void albumComesBackAfterARestart() {
		final ActivityController<BuildingGalleryActivity> c = Robolectric.buildActivity(BuildingGalleryActivity.class,
				building1().setClass(RuntimeEnvironment.getApplication(), BuildingGalleryActivity.class)).setup();
		Callable<Boolean> shown = new Callable<Boolean>() {
			public Boolean call() {
				// The controller is asked for its activity on every poll, because after recreate
				// it holds a new instance and the old one is destroyed.
				GridView grid = (GridView) c.get().findViewById(R.id.fragment_gridview);
				// The grid is null-checked because it belongs to a page that may not have been
				// created yet when the tabs first appear.
				return c.get().getSupportActionBar().getTabCount() == 3 && grid != null && grid.getAdapter().getCount() > 0;
			}
		};
		waitFor(shown);
		// recreate destroys the activity and builds a new one, like a configuration change, and
		// the same condition must hold again afterwards.
		c.recreate();
		waitFor(shown);
	}
}
