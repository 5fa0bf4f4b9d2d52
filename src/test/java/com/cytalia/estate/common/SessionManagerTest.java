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
}
