/*
 * Checks the saved-reservations screen against bookings written straight into the local database.
 * Rows must show the stored fields in their labelled formats, and tapping a row must open the
 * building detail with that booking's id and name. Delete mode must remove the record from the
 * database as well as from the list. Row reading and deletion reuse CollectionTest's helpers.
 */
package com.cytalia.estate.personal;

import static com.cytalia.estate.personal.CollectionTest.deleteFirstRow;
import static com.cytalia.estate.personal.CollectionTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.BuildingInfoActivity;
import com.cytalia.estate.bean.ReservationsOrder;
import com.cytalia.estate.common.MyDatabase;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReservationTest extends AppTest {

	/** Saves a visitor's booking the way BuildingOrderSubmiActivity does after "reserve". */
	static void reserve(int buildingId, String buildingName, String customer) {
		// Only buildingId, buildingName and customer vary between calls, so rows differ by those;
		// every other field is fixed so its formatted text can be asserted exactly.
		ReservationsOrder o = new ReservationsOrder();
		o.buildingId = buildingId;
		o.showRoomId = 101;
		o.customerName = customer;
		o.customerCellphone = "13800000009";
		o.buildingName = buildingName;
		o.city = "杭州市";
		o.province = "浙江省";
		o.reserveName = "文三路售楼处";
		o.reserveAddress = "文三路88号";
		o.firmName = "恒信地产";
		new MyDatabase(RuntimeEnvironment.getApplication()).saveOneReservation(o);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void reservationsOpenTheBuildingAndDeleteModeRemovesOne() {
		reserve(1, "西湖花园", "小张");
		reserve(2, "滨江公寓", "小李");
		MyReservationActivity a = start(MyReservationActivity.class, new Intent());
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitForRows(list, 2);
		View second = row(list, 1);
		assertEquals("滨江公寓", text(second, R.id.building_name));
		// Province and city are joined by one space, with the province first.
		assertEquals("浙江省 杭州市", text(second, R.id.building_area));
		assertEquals("售楼处：文三路售楼处", text(second, R.id.reserve_name));
		// Name and phone are joined by two spaces.
		assertEquals("预约人：小李  13800000009", text(second, R.id.customer_info));
		assertEquals("经济公司：恒信地产", text(second, R.id.firm_name));

		// Position 1 is the second booking, so the extras must carry building 2 and its name.
		list.performItemClick(second, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BuildingInfoActivity.class.getName(), open.getComponent().getClassName());
		// The fallback passed is true, so this assert also fails when the extra is missing.
		assertFalse(open.getBooleanExtra("isAllBuilding", true));
		// The fallback -1 likewise fails the assert if BuildingId is absent.
		assertEquals(2, open.getIntExtra("BuildingId", -1));
		assertEquals("滨江公寓", open.getStringExtra("BuildingName"));

		deleteFirstRow(a, list);
		// After the first row is deleted, the former second booking moves up to row 0.
		assertEquals("滨江公寓", text(row(list, 0), R.id.building_name));
		// The database must hold exactly the one remaining booking, not just the list.
		List<ReservationsOrder> left = new MyDatabase(a).findAllReservation();
		assertEquals(1, left.size());
		assertEquals("小李", left.get(0).customerName);

		// the next tap on the toggle hides the delete buttons again
		a.findViewById(R.id.delete_btn).performClick();
		// The row is fetched again so the check reads the current mode, not a stale view.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
	}
}
