/*
 * Checks the in-app browser. Opened from a push, it injects a script and registers itself as the
 * page's "share" interface. Its back, forward, refresh and close buttons act on the WebView's
 * history and the activity. A page asking for the location is answered only after the user picks a
 * button in a dialog.
 */
package com.cytalia.estate.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ElandingBrowserViewTest extends AppTest {

	@Test
	public void loadsThePushedUrlAndItsButtonsWork() {
		String url = "http://www.estate-site.example/group/2.html";
		Intent i = new Intent().putExtra("url", url).putExtra("jpush", true);
		ElandingBrowser_View a = start(ElandingBrowser_View.class, i);
		WebView web = (WebView) a.findViewById(R.id.webView);
		// the stand-in WebView keeps only the last load: the script behind the page's share bridge
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:function shareWeiXin()"));
		// The activity itself is the object exposed to the page under "share".
		assertEquals(a, shadowOf(web).getJavascriptInterface("share"));

		// a link followed inside the page, then back, forward and refresh
		String other = "http://www.estate-site.example/group/other.html";
		// Two entries are pushed to simulate following a link inside the page, so back and forward
		// have somewhere to go.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(other);
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(url, web.getUrl());
		a.findViewById(R.id.btn_forword).performClick();
		assertEquals(other, web.getUrl());
		a.findViewById(R.id.btn_refresh).performClick();
		// Refresh reloads the current page and shows the spinning progress view in place of the
		// button.
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pro_rotate_refresh).getVisibility());
		// The main looper clock is moved on five seconds so delayed tasks run; afterwards the
		// refresh button is visible again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_refresh).getVisibility());

		a.findViewById(R.id.btn_close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllows() {
		Intent i = new Intent().putExtra("url", "http://www.estate-site.example/group/2.html");
		WebView web = (WebView) start(ElandingBrowser_View.class, i).findViewById(R.id.webView);
		final List<Boolean> answers = new ArrayList<Boolean>();
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {
				answers.add(allow);
			}
		};
		String origin = "http://www.estate-site.example/";
		// The prompt only opens a dialog; the callback stays unanswered until a button is pressed.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, callback);
		assertTrue(answers.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The negative button answers false and the positive one true, so the two prompts give
		// false, then true.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false, true), answers);
	}
}
