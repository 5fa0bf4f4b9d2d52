/*
 * Fills the offline caches, the AllBuilding and GroupBuy tables, through MyDatabase, and adds one
 * favourite and one booking with the helpers of the other personal tests. It then clears the cache
 * from PersonalActivity and confirms. It expects the two cache tables to be empty and the
 * Collection and ReservationsOrder tables to keep their row. The screen's counters should still
 * show one of each, and the clear control should show its label and be enabled.
 */
package com.cytalia.estate.personal;

import static com.cytalia.estate.personal.CollectionTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.bean.BuildingItem;
import com.cytalia.estate.bean.GroupBuyItem;
import com.cytalia.estate.common.MyDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CacheTest extends AppTest {

	@Test
	public void clearingTheOfflineCacheEmptiesTheCachesAndKeepsFavouritesAndBookings() {
		// A separate MyDatabase on the application context reaches the same tables the activity
		// uses, so the row counts can be checked after the clear.
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		BuildingItem b = new BuildingItem();
		b.buildingId = 1;
		b.buildingName = "西湖花园";
		b.show_yuyue = "1";
		db.saveAllBuildingItems(Arrays.asList(b));
		GroupBuyItem g = new GroupBuyItem();
		g.promId = 1;
		g.groupTitle = "西湖花园团购专场";
		db.saveAllGroupBuyItems(Arrays.asList(g));
		CollectionTest.favour(1, "西湖花园", "1");
		ReservationTest.reserve(2, "滨江公寓", "小李");

		PersonalActivity a = start(PersonalActivity.class, new Intent());
		a.findViewById(R.id.label_reset_cache).performClick();
		// press idles the main looper, so the dialog's handler has already run before the toast is
		// awaited.
		press(DialogInterface.BUTTON_POSITIVE);
		waitForToast("清除缓存成功!");
		// Both cache tables are empty after the clear.
		assertEquals(0, db.getRowCount("AllBuilding"));
		assertEquals(0, db.getRowCount("GroupBuy"));
		// The favourite and the booking each keep their one row.
		assertEquals(1, db.getRowCount("Collection"));
		assertEquals(1, db.getRowCount("ReservationsOrder"));
		assertEquals("1个收藏", ((TextView) a.findViewById(R.id.favor_info)).getText().toString());
		assertEquals("1个预约", ((TextView) a.findViewById(R.id.reservation_txt)).getText().toString());
		assertEquals("清除离线缓存", ((TextView) a.findViewById(R.id.clear_label)).getText().toString());
		assertTrue(a.findViewById(R.id.label_reset_cache).isEnabled());
	}
}
