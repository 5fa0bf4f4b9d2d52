/*
 * Tests two screens that take their input only from Intent extras. AddIntentBuildingActivity lists
 * the caller's intended buildings, broadcasts the ticked ids, shows an ErrorAdapter message when
 * there are none, survives a reply without items and finishes on a KillActivity broadcast.
 * AddNewGroupBuyActivity lists group buys and narrows them with an IME search. Signing the
 * customer up through the confirm dialog must show a toast and be stored on the backend.
 */
package com.cytalia.estate.personal;

import static com.cytalia.estate.personal.CollectionTest.press;
import static com.cytalia.estate.personal.CollectionTest.row;
import static com.cytalia.estate.personal.ReservationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.common.HttpTaskResult;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IntentOnlyScreensTest extends AppTest {

	@Test
	public void intentBuildingsOfACallerOrTheEmptyMessage() {
		login("broker", "123456");
		AddIntentBuildingActivity a = start(AddIntentBuildingActivity.class,
				new Intent().putExtra("name", "郑女士").putExtra("phone", "13511110004"));
		ListView lv = (ListView) a.findViewById(R.id.lv_baselv);
		waitForRows(lv, 2);
		assertEquals("西湖花园", text(row(lv, 0), R.id.tv_content));
		assertEquals("湖畔雅苑", text(row(lv, 1), R.id.tv_content));
		// The tick sends a broadcast, and the last broadcast the application recorded is taken as
		// the one it produced.
		row(lv, 1).findViewById(R.id.checkbox).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent chosen = sent.get(sent.size() - 1);
		assertEquals("SetIntenBuildingId", chosen.getAction());
		// The list holds the building id of the ticked row, 5, not its position, 1.
		assertEquals("[5]", chosen.getStringArrayListExtra("idList").toString());
		// the row drawn again keeps its tick; volume keys are not swallowed
		assertTrue(((CheckBox) row(lv, 1).findViewById(R.id.checkbox)).isChecked());
		// Returning false from onKeyDown passes the volume key on to default handling.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		AddIntentBuildingActivity none = start(AddIntentBuildingActivity.class,
				new Intent().putExtra("name", "路人").putExtra("phone", "13000000000"));
		final ListView empty = (ListView) none.findViewById(R.id.lv_baselv);
		// With no buildings the adapter is swapped for an ErrorAdapter instead of gaining rows, so
		// the wait is on the adapter's type rather than a row count.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getAdapter() instanceof ErrorAdapter;
			}
		});
		assertEquals("没有意向房源", empty.getAdapter().getItem(0));
		// a reply without its items array does not crash the screen
		HttpTaskResult noItems = new HttpTaskResult();
		noItems.setMethod("AddNetInBuilding");
		noItems.setHttpResult("{\"login_status\":\"1\"}");
		// The result is fed straight to the callback without a network round trip; the body
		// carries only login_status.
		none.OnHttpTaskComplete(noItems);
		none.sendBroadcast(new Intent("KillActivity"));
		// Broadcast delivery is queued on the main looper, so the looper is drained before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(none.isFinishing());
	}

	@Test
	public void groupBuysSearchAndSignTheCustomerUp() throws Exception {
		login("broker", "123456");
		AddNewGroupBuyActivity a = start(AddNewGroupBuyActivity.class, new Intent().putExtra("customer_id", "3"));
		final ListView lv = (ListView) a.findViewById(R.id.group_buy_list);
		waitForRows(lv, 4);
		EditText search = (EditText) a.findViewById(R.id.search_action_bar_edittext);
		search.setText("滨江");
		// Fires the IME search action directly, so the screen must react to IME_ACTION_SEARCH
		// itself.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The reply to the search replaces the four rows with the one matching group buy.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		assertEquals("滨江公寓青年团", text(row(lv, 0), R.id.group_buy_list_item_title));
		row(lv, 0).findViewById(R.id.group_buy_list_item_registration).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		waitForToast("添加报团成功");
		// The third stored customer must now have a second group buy pointing at building 2.
		JSONObject zhao = backendState().getJSONArray("customers").getJSONObject(2);
		assertEquals(2, zhao.getJSONArray("group_buys").getJSONObject(1).getInt("building_id"));
	}
}
