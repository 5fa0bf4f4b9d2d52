/*
 * Robolectric tests of the main screen: tab switching from the bottom buttons, the exit prompt on
 * back, and the version-check dialog. The update tests either let the real version request run
 * against the stub, or call MainActivity.OnHttpTaskComplete directly with a GetVerCode result
 * built by version(). The direct calls let each version pair be compared without the network.
 */
package com.cytalia.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cytalia.estate.common.HttpTaskResult;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	@Test
	public void bottomButtonsSwitchTabAndTitle() {
		MainActivity main = start(MainActivity.class, new Intent());
		TextView title = (TextView) main.findViewById(R.id.title_txt);

		main.findViewById(R.id.groupbuy_button).performClick();
		// tabHost is a static field of MainActivity; the tab tag and the title can differ, as for
		// 个人 and 个人中心.
		assertEquals("团购", MainActivity.tabHost.getCurrentTabTag());
		assertEquals("团购", title.getText().toString());

		main.findViewById(R.id.news_button).performClick();
		assertEquals("资讯", MainActivity.tabHost.getCurrentTabTag());

		main.findViewById(R.id.personal_button).performClick();
		assertEquals("个人", MainActivity.tabHost.getCurrentTabTag());
		assertEquals("个人中心", title.getText().toString());

		main.findViewById(R.id.all_button).performClick();
		assertEquals("全部楼盘", MainActivity.tabHost.getCurrentTabTag());
	}

	@Test
	public void backKeyAsksBeforeExitAndCancelStays() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle() runs the dismissal posted by the button before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void updateDialogOnlyWhenTheServerVersionIsNewer() {
		// The stand-in answers 1.0.0, the installed version.
		MainActivity main = start(MainActivity.class, new Intent());
		// The version request completes asynchronously, so without this wait the null check could
		// pass before the response arrives.
		waitForEarlierTasks();
		assertNull(ShadowDialog.getLatestDialog());

		// Lowering the installed versionName in the shadow package manager makes the server's
		// version newer on the second start.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "0.9.9";
		start(MainActivity.class, new Intent());
		waitForEarlierTasks();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Versions compare part by part as numbers, and a part with letters is no crash. */
	@Test
	public void updateDialogComparesVersionsPartByPart() {
		// the installed version is 1.0.0
		MainActivity main = start(MainActivity.class, new Intent());
		waitForEarlierTasks();
		// 0.9.12 is older because its first part 0 is below 1; 1.0.0-beta must not throw and must
		// not count as newer.
		main.OnHttpTaskComplete(version("0.9.12", "0"));
		main.OnHttpTaskComplete(version("1.0.0-beta", "0"));
		assertNull(ShadowDialog.getLatestDialog());

		// 1.1 against 1.0.0: the second part 1 beats 0, so the dialog appears.
		main.OnHttpTaskComplete(version("1.1", "0"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** AsyncTasks run one after another, so once this one is done the app's earlier ones are too. */
	private static void waitForEarlierTasks() {
		// A one-element array lets the anonymous task set a flag the enclosing method can read.
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main looper, which waitFor idles, so the flag is only
				// set while waitFor is pumping.
				done[0] = true;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	private static HttpTaskResult version(String version, String isForce) {
		HttpTaskResult result = new HttpTaskResult();
		result.setMethod("GetVerCode");
		// The values are concatenated unescaped into the JSON, so they must not contain quotes or
		// backslashes.
		result.setHttpResult("{\"version\":\"" + version + "\",\"url\":\"http://x.example/a.apk\",\"isForce\":\""
				+ isForce + "\",\"content\":\"新版本\"}");
		return result;
	}

	/** Only isForce "1" forces the update; a missing version never asks. */
	@Test
	public void updateDialogForcedOnlyForIsForceOne() {
		MainActivity main = start(MainActivity.class, new Intent());

		main.OnHttpTaskComplete(version("1.0.1", "0"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With isForce "0" the dialog can be cancelled and keeps its negative button.
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.dismiss();

		main.OnHttpTaskComplete(version("1.0.1", "1"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With isForce "1" it cannot be cancelled and the negative button is gone; the positive
		// button opens the download with ACTION_VIEW and finishes the activity.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());

		// Clears the latest dialog so the null check below sees only what the empty version
		// produces.
		ShadowDialog.reset();
		main.OnHttpTaskComplete(version("", "1"));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
