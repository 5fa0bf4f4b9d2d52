/*
 * Tests PassWordModifyActivity. submit fills the current, new and confirm fields and taps the
 * button. A successful change shows a toast and finishes the screen, and afterwards only the new
 * password logs in through LoginActivity. Empty and mismatched fields are refused with a toast, a
 * wrong current password is refused after the request, and the stored password is left as it was.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordModifyTest extends AppTest {

	static PassWordModifyActivity submit(String current, String fresh, String again) {
		PassWordModifyActivity m = start(PassWordModifyActivity.class, new Intent());
		((TextView) m.findViewById(R.id.current_key)).setText(current);
		((TextView) m.findViewById(R.id.new_key)).setText(fresh);
		((TextView) m.findViewById(R.id.new_key_second)).setText(again);
		// The submit button carries the same login_btn id as the login screen's.
		m.findViewById(R.id.login_btn).performClick();
		return m;
	}

	@Test
	public void newPasswordIsTheOnlyOneThatLogsIn() {
		login("broker", "123456");
		PassWordModifyActivity m = submit("123456", "654321", "654321");
		waitForToast("密码修改成功");
		assertTrue(m.isFinishing());

		// Login screens started after the change: the old password is refused, and the new one
		// finishes the screen.
		assertFalse(LoginTest.submit("broker", "123456").isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(LoginTest.submit("broker", "654321").isFinishing());
	}

	@Test
	public void rejectsEmptyMismatchedAndWrongPasswords() throws Exception {
		login("broker", "123456");
		// Each case fills every field but the one under test, so the toast shows which check
		// refused it: current, new, confirm, then the mismatch.
		submit("", "a", "a");
		assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
		submit("123456", "", "a");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		submit("123456", "a", "");
		assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
		submit("123456", "abc", "abd");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

		PassWordModifyActivity m = submit("111111", "abc", "abc");
		// The wrong current password gets past the local checks and is refused by the request,
		// leaving the screen open.
		waitForToast("密码修改失败");
		assertFalse(m.isFinishing());
		// The first stored broker still has the old password after the refused change.
		assertEquals("123456", backendState().getJSONArray("brokers").getJSONObject(0).getString("password"));
	}
}
