/*
 * Covers the favourites screen, MyCollectionActivity, and holds helpers that other personal tests
 * import. favour writes a row straight into MyDatabase, row builds a fresh adapter view, press
 * clicks a dialog button and runs the main looper, and deleteFirstRow runs the whole delete-mode
 * flow. The tests check that a tapped row opens BuildingInfoActivity with every stored field as an
 * extra, and that delete mode removes only a confirmed row while cancelling keeps it. They also
 * check the booking button's rules before and after a broker logs in.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.BuildingInfoActivity;
import com.cytalia.estate.allbuilding.BuildingOrderGalleryActivity;
import com.cytalia.estate.bean.Collection;
import com.cytalia.estate.common.MyDatabase;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CollectionTest extends AppTest {

	/** Saves a favourite the way BuildingInfoActivity's star does. */
	static void favour(int id, String name, String showYuyue) {
		Collection c = new Collection();
		c.buildingId = id;
		c.buildingName = name;
		// Picture, area and promotion are built from the id, so a row's extras can be checked
		// against known values; id 5 gives /images/b5.png, area5 and promo5.
		c.pictureUrl = "/images/b" + id + ".png";
		c.buildingArea = "area" + id;
		c.promotion = "promo" + id;
		c.buildingProvince = "浙江省";
		c.buildingPrice = "18500";
		c.showyuyue = showYuyue;
		new MyDatabase(RuntimeEnvironment.getApplication()).saveOneCollection(c);
	}

	static View row(AdapterView<?> list, int position) {
		// With a null convertView every call builds a new view, which shows the adapter's current
		// state rather than a recycled one.
		return list.getAdapter().getView(position, null, list);
	}

	/** Presses a button of the latest dialog; its handler runs on the main looper. */
	static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns delete mode on, deletes the first row and waits for the reloaded list of one row. */
	static void deleteFirstRow(Activity a, final ListView list) {
		a.findViewById(R.id.delete_btn).performClick();
		// The row is built after delete mode is switched on, so it must show the delete control.
		View first = row(list, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.delete).getVisibility());
		first.findViewById(R.id.delete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The toast is checked right after the dialog's handler, before the list has reloaded.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Callers start with two rows; the reload happens asynchronously, so the helper waits for
		// the count to drop to 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
	}

	@Test
	public void favouritesOpenTheBuildingAndDeleteModeRemovesOne() {
		favour(1, "西湖花园", "1");
		favour(5, "湖畔雅苑", "0");
		MyCollectionActivity a = start(MyCollectionActivity.class, new Intent());
		final ListView list = (ListView) a.findViewById(R.id.collection_list);
		waitForRows(list, 2);
		assertEquals("湖畔雅苑", ((TextView) row(list, 1).findViewById(R.id.building_name)).getText().toString());
		// The stored price 18500 is shown with the per-square-metre unit.
		assertEquals("18500元/m²", ((TextView) row(list, 1).findViewById(R.id.building_info)).getText().toString());

		// performItemClick with position 1 runs the list's item click listener for the second
		// favourite.
		list.performItemClick(row(list, 1), 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BuildingInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(5, open.getIntExtra("BuildingId", -1));
		// Both BuildingId and CollectionId carry the building id, 5.
		assertEquals(5, open.getIntExtra("CollectionId", -1));
		assertEquals("湖畔雅苑", open.getStringExtra("BuildingName"));
		assertEquals("/images/b5.png", open.getStringExtra("PictureUrl"));
		assertEquals("area5", open.getStringExtra("BuildingArea"));
		assertEquals("promo5", open.getStringExtra("Promotion"));
		assertEquals("浙江省", open.getStringExtra("BuildingProvince"));
		assertEquals("18500", open.getStringExtra("BuildingPrice"));
		assertEquals("0", open.getStringExtra("ShowYuyue"));

		deleteFirstRow(a, list);
		assertEquals("湖畔雅苑", ((TextView) row(list, 0).findViewById(R.id.building_name)).getText().toString());
		MyDatabase db = new MyDatabase(a);
		// Row 0 was building 1, so only building 5 is left in the table.
		assertFalse(db.findOneCollection(1));
		assertTrue(db.findOneCollection(5));
	}

	/** Delete mode toggles on every tap and cancelling keeps the row; booking needs show_yuyue "1" once logged in. */
	@Test
	public void deleteToggleAndBookButtonRules() {
		favour(1, "西湖花园", "1");
		favour(4, "钱塘新城", "0");
		MyCollectionActivity a = start(MyCollectionActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.collection_list);
		waitForRows(list, 2);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
		a.findViewById(R.id.delete_btn).performClick();
		// A second tap turns delete mode off again, so the delete control is hidden once more.
		a.findViewById(R.id.delete_btn).performClick();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
		a.findViewById(R.id.delete_btn).performClick();
		row(list, 0).findViewById(R.id.delete).performClick();
		// Cancelling the dialog deletes nothing, so favourite 1 is still stored.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new MyDatabase(a).findOneCollection(1));

		// a guest may press every row's button
		row(list, 1).findViewById(R.id.add_reservation).performClick();
		Intent book = shadowOf(a).getNextStartedActivity();
		assertEquals(BuildingOrderGalleryActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(4, book.getIntExtra("BuildingId", -1));
		assertEquals("钱塘新城", book.getStringExtra("BuildingName"));

		login("broker", "123456");
		// After login, row 1, saved with "0", is no longer clickable, while row 0, saved with "1",
		// still opens booking for building 1; fresh row views are needed to see the new state.
		assertFalse(row(list, 1).findViewById(R.id.add_reservation).isClickable());
		row(list, 0).findViewById(R.id.add_reservation).performClick();
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("BuildingId", -1));
	}
}
