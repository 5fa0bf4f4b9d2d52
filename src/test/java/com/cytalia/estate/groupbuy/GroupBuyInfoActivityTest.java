/*
 * Drives the group-buy detail screen under Robolectric. openDetail starts it for promotion 1 and
 * blocks until the enrolment count arrives, and every test needs that before touching the screen.
 * From there the tests follow the screen's links to the building page, the sign-up form and the
 * rules web page, checking the intent each tap records. For the sign-up they also check the record
 * the test backend stores and the count the detail fetches again once it receives the form's
 * result. The last test stops and restarts the screen while its first request is held back, and
 * checks that the reply still lands on the restarted screen.
 */
package com.cytalia.estate.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.BuildingInfoActivity;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class GroupBuyInfoActivityTest extends AppTest {

	/** The detail of promotion 1, opened as GroupBuyActivity's row does. */
	private GroupBuyInfoActivity openDetail() {
		Intent i = new Intent();
		i.putExtra("PromId", 1);
		i.putExtra("GroupTitle", "西湖花园团购专场");
		i.putExtra("From", "GroupBuy");
		GroupBuyInfoActivity a = start(GroupBuyInfoActivity.class, i);
		// The count is only filled in when the detail reply has been applied, so waiting on it
		// means the title, promotion and building assertions that follow see loaded data.
		waitForText(a, R.id.group_buy_info_enroll_total, "已有36人报名");
		return a;
	}

	private static void waitForText(final Activity a, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The view is looked up again on every call, so a condition checked before the
				// reply arrives simply returns false until the text matches.
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	@Test
	public void detailThenSignUpUpdatesTheCount() throws Exception {
		GroupBuyInfoActivity a = openDetail();
		assertEquals("西湖花园团购专场", ((TextView) a.findViewById(R.id.group_buy_info_title)).getText().toString());
		assertEquals("团购价17500元/m²起", ((TextView) a.findViewById(R.id.group_buy_info_promotion)).getText().toString());
		assertEquals("西湖花园", ((TextView) a.findViewById(R.id.group_buy_info_name_building)).getText().toString());
		// The building row records a plain start of BuildingInfoActivity for building 1, the
		// building of promotion 1.
		a.findViewById(R.id.group_buy_info_item_building).performClick();
		Intent building = shadowOf(a).getNextStartedActivity();
		assertEquals(BuildingInfoActivity.class.getName(), building.getComponent().getClassName());
		assertEquals(1, building.getIntExtra("BuildingId", -1));

		a.findViewById(R.id.group_buy_info_btn_participate).performClick();
		// The participate button starts the form for a result, so the request comes from the
		// for-result queue; its intent is reused to start the form and later to hand the result
		// back.
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GroupBuyParticipateActivity.class.getName(), sent.intent.getComponent().getClassName());
		GroupBuyParticipateActivity form = start(GroupBuyParticipateActivity.class, sent.intent);
		((TextView) form.findViewById(R.id.group_buy_participate_name)).setText("赵六");
		// With only a name typed, the first tap is refused for the empty phone and shows its toast
		// at once, before any request.
		form.findViewById(R.id.group_buy_participate_btn).performClick();
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.group_buy_participate_phone)).setText("13700000006");
		form.findViewById(R.id.group_buy_participate_btn).performClick();
		// Success is only known after the request round trip, so the toast is awaited; the form
		// then finishes itself, which is what makes its result available below.
		waitForToast("报名成功！");
		assertTrue(form.isFinishing());

		JSONArray signups = backendState().getJSONArray("signups");
		// Exactly one sign-up is stored, carrying the promotion id the detail received in its
		// extra together with the typed name and phone.
		assertEquals(1, signups.length());
		JSONObject s = signups.getJSONObject(0);
		assertEquals(1, s.getInt("prom_id"));
		assertEquals("赵六", s.getString("name"));
		assertEquals("13700000006", s.getString("mobile"));

		// the form's result makes the detail fetch its count again
		shadowOf(a).receiveResult(sent.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// 36 enrolled before plus the one sign-up gives the expected 37.
		waitForText(a, R.id.group_buy_info_enroll_total, "已有37人报名");
	}

	@Test
	public void rulesPageLoadsItsUrlAndItsButtonsWork() {
		GroupBuyInfoActivity a = openDetail();
		a.findViewById(R.id.group_buy_info_item_detail).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// The detail row opens the rules screen with the page address of promotion 1 in PromUrl.
		assertEquals(GroupBuyInfoDetailActivity.class.getName(), i.getComponent().getClassName());
		String url = "http://www.estate-site.example/group/1.html";
		assertEquals(url, i.getStringExtra("PromUrl"));

		GroupBuyInfoDetailActivity rules = start(GroupBuyInfoDetailActivity.class, i);
		WebView web = (WebView) rules.findViewById(R.id.group_buy_info_detail_webview);
		// The rules screen loads that address as soon as it is created.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// a link followed inside the page, then back, forward and refresh
		String other = "http://www.estate-site.example/group/other.html";
		// The shadow WebView keeps its own history list, so both entries are pushed by hand to
		// make back and forward possible, with the last one pushed as the current page.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(other);
		rules.findViewById(R.id.btn_back).performClick();
		assertEquals(url, web.getUrl());
		rules.findViewById(R.id.btn_forword).performClick();
		assertEquals(other, web.getUrl());
		// Refresh reloads the current page, not the first one, and shows the rotating progress
		// view straight away.
		rules.findViewById(R.id.btn_refresh).performClick();
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.pro_rotate_refresh).getVisibility());
		// Idling 5 seconds of main-looper time runs whatever the refresh posted, after which the
		// refresh button must be visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, rules.findViewById(R.id.btn_refresh).getVisibility());

		assertFalse(rules.isFinishing());
		// The close button finishes the screen directly, without going back through the page
		// history.
		rules.findViewById(R.id.btn_close).performClick();
		assertTrue(rules.isFinishing());
	}

	@Test
	public void leftWhileLoadingThenBackShowsTheDetail() {
		// the app's requests run one after another, so this one holds the detail's request back
		final CountDownLatch hold = new CountDownLatch(1);
		// AsyncTask.execute uses the serial executor, so this task, started before the activity
		// exists, keeps every later task waiting until the latch is released.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				try {
					// An interrupt only ends the wait early; the task has nothing else to do.
					hold.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		Intent i = new Intent().putExtra("PromId", 1).putExtra("From", "GroupBuy");
		i.setClass(RuntimeEnvironment.getApplication(), GroupBuyInfoActivity.class);
		// The activity is built through its own controller, not start, so the test can drive
		// pause, stop, restart and resume by hand.
		ActivityController<GroupBuyInfoActivity> c = Robolectric.buildActivity(GroupBuyInfoActivity.class, i).setup();
		// The whole stop and restart cycle runs while the detail request is still held, so its
		// reply can only arrive after the screen is back in the foreground.
		c.pause().stop();
		c.restart().start().resume();
		// Releasing the latch lets the held requests run; the count must still appear and the
		// progress bar be hidden on the restarted screen.
		hold.countDown();
		waitForText(c.get(), R.id.group_buy_info_enroll_total, "已有36人报名");
		assertEquals(View.GONE, c.get().mProgressBar.getVisibility());
	}
}
