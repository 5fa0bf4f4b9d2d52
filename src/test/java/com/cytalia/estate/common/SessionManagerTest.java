/*
 * Checks that isLogin needs both a login and a network connection, and that logging in leaves no
 * plain password in the "AndroidHivePref" preferences.
 */
package com.cytalia.estate.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytalia.estate.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SessionManagerTest extends AppTest {

	@Test
	public void notLoggedInWhileOffline() {
		login("broker", "123456");
		SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(session.isLogin());
		goOffline();
		assertFalse(session.isLogin());
	}

	@Test
	public void loginKeepsNoPasswordOnTheDevice() {
		login("broker", "123456");
		assertTrue(SessionManager.getInstance(RuntimeEnvironment.getApplication()).isLogin());
		// Every stored value is compared with the plain password.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AndroidHivePref", 0).getAll()
				.containsValue("123456"));
	}
}
