/*
 * Checks how HttpTaskHandler's onPostExecute sorts a reply body before it reaches the listener.
 * The offline check and the bodies "404", "500" and "502" each show a message dialog and are
 * dropped. "error" reaches the listener and shows a dialog only when a dialog context is set. A
 * JSON login_status of "0" logs the session out and asks to log in again. Listener records each
 * delivered result's toString, and result builds a result for method groupDetail. Most cases call
 * onPostExecute directly, so no request is sent.
 */
package com.cytalia.estate.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.ShowReceive;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HttpTaskHandlerTest extends AppTest {

	/** Records the results that reach it. */
	static class Listener implements OnHttpTaskExecuteListener {
		final List<String> results = new ArrayList<String>();

		public void OnHttpTaskComplete(HttpTaskResult r) {
			// toString gives the body, as the "[error]" check below shows.
			results.add(r.toString());
		}
	}

	private static HttpTaskResult result(String body) {
		HttpTaskResult r = new HttpTaskResult();
		r.setHttpResult(body);
		r.setMethod("groupDetail");
		return r;
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void failureBodiesShowADialogAndNeverReachTheListener() {
		Activity screen = start(ShowReceive.class, new Intent());
		Listener l = new Listener();

		// While offline, execute ends in the no-network dialog; it appears asynchronously, hence
		// waitForDialog.
		goOffline();
		HttpTaskHandler h = new HttpTaskHandler(l);
		h.setDialogContext(screen);
		h.execute(new UrlGenerator("getAllGroupBuy"));
		waitForDialog();
		assertEquals("网络连接不可用，请您先连接到网络", latestDialogMessage());

		String[][] cases = { { "404", "你访问的内容不存在" }, { "500", "服务器有点小问题，请稍等..." },
				{ "502", "服务器有点小问题，请稍等..." } };
		for (String[] c : cases) {
			h = new HttpTaskHandler(l);
			h.setDialogContext(screen);
			// Each code maps to its own message, and 500 and 502 share one.
			h.onPostExecute(result(c[0]));
			assertEquals(c[1], latestDialogMessage());
		}
		assertTrue(l.results.isEmpty());
	}

	@Test
	public void errorReachesTheListenerOnlyWithADialogContext() {
		Listener l = new Listener();
		// Without a dialog context, "error" reaches neither the listener nor a dialog.
		new HttpTaskHandler(l).onPostExecute(result("error"));
		assertTrue(l.results.isEmpty());
		assertNull(ShadowDialog.getLatestDialog());

		HttpTaskHandler h = new HttpTaskHandler(l);
		h.setDialogContext(start(ShowReceive.class, new Intent()));
		h.onPostExecute(result("error"));
		assertEquals("[error]", l.results.toString());
		assertEquals("网络连接异常，请检查您的网络", latestDialogMessage());
	}

	@Test
	public void loginStatusZeroEndsTheSessionAndOneKeepsIt() {
		login("broker", "123456");
		SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
		Activity screen = start(ShowReceive.class, new Intent());
		Listener l = new Listener();

		HttpTaskHandler h = new HttpTaskHandler(l);
		h.setDialogContext(screen);
		// login_status "1" keeps the session and shows no dialog, and the body still reaches the
		// listener.
		h.onPostExecute(result("{\"login_status\":\"1\",\"add_status\":\"1\"}"));
		assertTrue(session.isLogin());
		assertNull(ShadowDialog.getLatestDialog());

		h = new HttpTaskHandler(l);
		h.setDialogContext(screen);
		h.onPostExecute(result("{\"login_status\":\"0\"}"));
		assertFalse(session.isLogin());
		// Logging out also leaves an empty session id.
		assertEquals("", session.getUserInfo().getSessionId());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Session ID已过期，是否重新 登录？", latestDialogMessage());
		// Both bodies were delivered, so login_status "0" ends the session without stopping
		// delivery.
		assertEquals(2, l.results.size());
	}
}
