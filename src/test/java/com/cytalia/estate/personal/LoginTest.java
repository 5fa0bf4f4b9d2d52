/*
 * Tests LoginActivity and what the app does with the session it saves. submit fills the form, taps
 * login and waits for the button to become enabled again, which the tests take as the end of the
 * attempt. Assertions then read the session back from SessionManager and the recorded state from
 * the test backend. The cases cover the right and wrong password, empty fields, leaving the screen
 * mid-request, and a session the backend has forgotten, which must raise a dialog leading back to
 * login.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;
import com.cytalia.estate.common.SessionManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * The session as the app sees it, fetched with the same application context the activities run
	 * under.
	 */
	static SessionManager session() {
		return SessionManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Fills the login form, taps login and waits until the reply (if any) has been handled. */
	static LoginActivity submit(String user, String password) {
		LoginActivity l = start(LoginActivity.class, new Intent());
		((TextView) l.findViewById(R.id.username)).setText(user);
		((TextView) l.findViewById(R.id.password)).setText(password);
		final Button b = (Button) l.findViewById(R.id.login_btn);
		b.performClick();
		// Polls until the button is enabled again; a test whose button never comes back blocks
		// here until waitFor gives up.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.isEnabled();
			}
		});
		return l;
	}

	@Test
	public void rightPasswordSavesSessionAndFinishes() throws Exception {
		LoginActivity l = submit("broker", "123456");
		assertTrue(l.isFinishing());
		assertTrue(session().isLogin());
		assertEquals("张经纪", session().getUserInfo().getUserName());
		// The session id kept on the device must also be one the backend knows.
		assertTrue(backendState().getJSONObject("sessions").has(session().getUserInfo().getSessionId()));
	}

	@Test
	public void wrongPasswordToastsAndStays() {
		LoginActivity l = submit("broker", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(l.isFinishing());
		// After a failed attempt the button shows its idle label again.
		assertEquals("登录", ((Button) l.findViewById(R.id.login_btn)).getText().toString());
		assertFalse(session().isLogin());
	}

	@Test
	public void leavingDuringLoginGivesTheButtonBack() {
		// Built through a controller instead of start so the lifecycle can be driven after the
		// click.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		((TextView) c.get().findViewById(R.id.username)).setText("broker");
		((TextView) c.get().findViewById(R.id.password)).setText("123456");
		Button b = (Button) c.get().findViewById(R.id.login_btn);
		b.performClick();
		// Leaving and returning before any reply is handled must still leave an enabled button
		// with its idle label.
		c.pause().stop().restart().start().resume();
		assertTrue(b.isEnabled());
		assertEquals("登录", b.getText().toString());
	}

	@Test
	public void emptyFieldToastsWithoutRequest() throws Exception {
		LoginActivity l = submit("broker", "");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion cannot pass on the toast left by the first attempt.
		ShadowToast.reset();
		submit("", "123456");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(l.isFinishing());
		// No session was created on the backend, so neither empty-field attempt sent a request.
		assertEquals(0, backendState().getJSONObject("sessions").length());
	}

	@Test
	public void expiredSessionAsksToLogInAgain() throws Exception {
		login("broker", "123456");
		call("POST", "/__reset"); // the backend forgets the session
		PersonalActivity p = start(PersonalActivity.class, new Intent());
		// Opening the personal screen sends the stale session id; its rejection is what raises the
		// dialog.
		waitForDialog();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Session ID已过期，是否重新 登录？", shadowOf(d).getMessage().toString());
		assertFalse(session().isLogin());
		// The local session id is reset to an empty string, not left null.
		assertEquals("", session().getUserInfo().getSessionId());

		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the click's follow-up work, including starting the next
		// activity, runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is started with no extras at all.
		assertNull(next.getExtras());
	}
}
