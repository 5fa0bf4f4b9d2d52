/*
 * Runs the building detail screen under Robolectric and checks what it shows and does. It is
 * started either with the full extras a list row passes (built by fromList) or with only an id and
 * a name. The tests cover the shown fields, the favourite toggle, the dial confirmation, broker
 * remarks written to the backend, the hand-off to the map and the booking button. open starts the
 * activity and blocks in waitFor until the address has text, and only then are fields read. text
 * reads a TextView, and idle drains the paused main looper so posted clicks and toasts take
 * effect.
 */
package com.cytalia.estate.allbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.common.MyDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuildingInfoActivityTest extends AppTest {

	/** The nine extras AllBuildingActivity passes on a row tap, for building 1 or 4 of the stand-in. */
	static Intent fromList(int id) {
		Intent i = new Intent();
		i.putExtra("BuildingId", id);
		i.putExtra("CollectionId", id);
		// Only id 1 gets the first set of values; any other id, such as 4, gets the second,
		// including ShowYuyue "0", which the booking test relies on.
		i.putExtra("BuildingName", id == 1 ? "西湖花园" : "钱塘新城");
		i.putExtra("PictureUrl", "/images/b" + id + ".png");
		i.putExtra("BuildingArea", id == 1 ? "西湖区·文三路" : "滨江区·钱塘路");
		i.putExtra("Promotion", "false");
		i.putExtra("BuildingProvince", "浙江省");
		i.putExtra("BuildingPrice", id == 1 ? "18500" : "15800");
		i.putExtra("ShowYuyue", id == 1 ? "1" : "0");
		return i;
	}

	static BuildingInfoActivity open(Intent intent) {
		// start returns before the detail reply is applied, so reading fields without the waitFor
		// below would see empty text.
		final BuildingInfoActivity a = start(BuildingInfoActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty address is the signal the tests use that the reply has been applied;
				// the other fields are compared only after it turns true.
				return text(a, R.id.building_infos_text_address).length() > 0;
			}
		});
		return a;
	}

	static String text(android.app.Activity a, int id) {
		// A view that is missing, or is not a TextView, fails here with a NullPointerException or
		// a ClassCastException rather than a failed assertion.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowTapOpensTheDetail() {
		AllBuildingActivity all = start(AllBuildingActivity.class, new Intent());
		ListView list = (ListView) all.findViewById(R.id.allbuilding_list);
		// All six rows must be loaded first, or getView(0) would read from an empty adapter.
		waitForRows(list, 6);
		// Row 0 is building 1; the started intent is only recorded, so the test launches the
		// detail itself from those exact extras.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent tapped = shadowOf(all).getNextStartedActivity();
		assertEquals("1", tapped.getStringExtra("ShowYuyue"));

		BuildingInfoActivity a = open(tapped);
		assertEquals("西湖花园", text(a, R.id.building_infos_text_building_name));
		assertEquals("2015-06-01开盘", text(a, R.id.building_infos_text_building_info));
		assertEquals("18500元/m²", text(a, R.id.building_infos_text_building_price));
		assertEquals("0571-88001001", text(a, R.id.building_infos_text_number));
		assertEquals("杭州市西湖区文三路88号", text(a, R.id.building_infos_text_address));
		assertEquals("（共3种户型 ）", text(a, R.id.building_infos_text_apartment_layout));
		// the private remark is only for a logged-in broker
		assertEquals(View.GONE, a.findViewById(R.id.building_infos_remarks_item).getVisibility());
	}

	/** Leaving the screen while the detail loads and coming back still fills it. */
	@Test
	public void detailLoadsAfterLeavingWhileLoading() {
		// the request is held until the screen has stopped
		final List<Runnable> held = new ArrayList<Runnable>();
		// From here on every AsyncTask is parked in held instead of running, so the detail request
		// cannot finish while the screen is still in front.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				held.add(r);
			}
		});
		// setup runs create, start and resume; pause and stop then send the activity to the
		// background with its request still parked as held.get(0).
		ActivityController<BuildingInfoActivity> c = Robolectric.buildActivity(BuildingInfoActivity.class,
				fromList(1).setClass(RuntimeEnvironment.getApplication(), BuildingInfoActivity.class)).setup().pause().stop();
		// The parked request runs on its own thread while the activity is stopped. The restart
		// then checks that the result still fills the screen and the progress bar ends up hidden.
		new Thread(held.get(0)).start();
		final BuildingInfoActivity a = c.restart().start().resume().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.building_infos_text_address).length() > 0;
			}
		});
		assertEquals(View.GONE, a.mProgressBar.getVisibility());
	}

	@Test
	public void favouriteOnAndOff() {
		BuildingInfoActivity a = open(fromList(1));
		// A separate MyDatabase on the same context reads back what the button wrote.
		MyDatabase db = new MyDatabase(a);
		assertEquals(View.VISIBLE, a.btnCollection.getVisibility());

		// The first click stores building 1 with the name and ShowYuyue taken from the extras; the
		// second click removes it again.
		a.btnCollection.performClick();
		assertTrue(db.findOneCollection(1));
		assertEquals("西湖花园", db.findAllCollection().get(0).buildingName);
		assertEquals("1", db.findAllCollection().get(0).showyuyue);

		a.btnCollection.performClick();
		assertFalse(db.findOneCollection(1));
	}

	@Test
	public void callAsksThenDials() {
		BuildingInfoActivity a = open(fromList(1));
		a.findViewById(R.id.building_infos_btn_number).performClick();
		// The call button only opens a confirmation dialog; no intent is started until its
		// positive button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打电话", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the looper lets the positive button's handler run, so the dial intent is
		// recorded before it is read.
		idle();

		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes into the tel: URI exactly as shown on screen, dashes included.
		assertEquals("tel:0571-88001001", call.getData().toString());
	}

	@Test
	public void remarkIsEditedAndSaved() throws Exception {
		login("broker", "123456");
		BuildingInfoActivity a = open(fromList(1));
		// Once logged in as a broker, the remark row appears and shows the remark already stored
		// for building 1.
		assertEquals("客户关注车位", text(a, R.id.building_infos_text_remarks));

		a.findViewById(R.id.building_infos_remarks_item).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改备注信息", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText("周末看房");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// waitForToast blocks until the save reply has come back, so the screen and the backend
		// can be compared afterwards.
		waitForToast("备注成功！");

		assertEquals("周末看房", text(a, R.id.building_infos_text_remarks));
		// The broker's remarks are keyed by building id as a string, so key "1" holds the remark
		// for building 1.
		assertEquals("周末看房", backendState().getJSONArray("brokers").getJSONObject(0)
				.getJSONObject("remarks").getString("1"));
	}

	@Test
	public void addressOpensTheMapAtTheBuilding() {
		BuildingInfoActivity a = open(fromList(1));
		a.findViewById(R.id.building_infos_address_item).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BuildingMapActivity.class.getName(), next.getComponent().getClassName());
		// BuildingPosition is longitude, then latitude, joined by "|"; the map below must
		// therefore centre on latitude 30.2771 and longitude 120.1302.
		assertEquals("120.1302|30.2771", next.getStringExtra("BuildingPosition"));

		// The map screen is started from the captured intent. It has to show a marker titled with
		// the building name and the camera at zoom 15 on that point.
		BuildingMapActivity map = start(BuildingMapActivity.class, next);
		assertEquals("西湖花园 地址", text(map, R.id.action_bar_title));
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		assertEquals("西湖花园", amap.getMapScreenMarkers().get(0).getTitle());
		CameraPosition camera = amap.getCameraPosition();
		assertEquals(30.2771, camera.target.latitude, 1e-9);
		assertEquals(120.1302, camera.target.longitude, 1e-9);
		assertEquals(15f, camera.zoom, 0f);
	}

	/** GroupBuyInfoActivity and MyReservationActivity pass only BuildingId and BuildingName. */
	@Test
	public void withoutShowYuyueTheDetailStillOpensAndBooks() {
		login("broker", "123456");
		Intent intent = new Intent();
		intent.putExtra("BuildingId", 1);
		intent.putExtra("BuildingName", "西湖花园");
		BuildingInfoActivity a = open(intent);
		assertEquals("西湖花园", text(a, R.id.building_infos_text_building_name));
		// Without the list's extras the favourite button stays hidden, but the name still comes
		// through.
		assertEquals(View.GONE, a.btnCollection.getVisibility());

		// A missing ShowYuyue is not treated like "0": booking still opens the gallery for the
		// same BuildingId.
		a.findViewById(R.id.building_infos_btn_appointment).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BuildingOrderGalleryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("BuildingId", -1));
	}

	/** Building 4 has no phone ("null") and ShowYuyue "0": logged in, neither call nor booking. */
	@Test
	public void noPhoneAndNoBookingForShowYuyueZero() {
		login("broker", "123456");
		BuildingInfoActivity a = open(fromList(4));
		// Earlier dialogs are cleared, so a null latest dialog proves the call button opened none.
		ShadowDialog.reset();
		a.findViewById(R.id.building_infos_btn_number).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		a.findViewById(R.id.building_infos_btn_appointment).performClick();
		// Nothing is started: with ShowYuyue "0" the booking button does nothing, even for a
		// logged-in broker.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Quotes and backslashes are refused, an unchanged remark is not sent, and 70 characters at most. */
	@Test
	public void remarkRules() throws Exception {
		login("broker", "123456");
		BuildingInfoActivity a = open(fromList(1));
		a.findViewById(R.id.building_infos_remarks_item).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("it's");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("备注不能包含单引号获反斜杠", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.building_infos_remarks_item).performClick();
		// Confirming the reopened dialog without editing still gives the success toast, yet the
		// backend keeps the old remark, so unchanged text is never sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("备注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("客户关注车位", backendState().getJSONArray("brokers").getJSONObject(0)
				.getJSONObject("remarks").getString("1"));

		a.findViewById(R.id.building_infos_remarks_item).performClick();
		EditText et = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The text is 80 copies of one character (a zero-filled char array with every zero
		// replaced); the field keeps only 70, so its length limit cuts the rest.
		et.setText(new String(new char[80]).replace('\0', '字'));
		assertEquals(70, et.getText().length());
	}
}
