/*
 * Tests PersonalActivity as a guest and as a logged-in broker, and logging out from it. A guest
 * sees the not-logged-in name, no customer label and no logout button, and a personal entry leads
 * to login. A broker sees name and company, and the grab counts that arrive in a later reply.
 * Logout through the confirm dialog clears the session, redraws the guest panel on resume and
 * switches MainActivity's static tabHost back to its first tab.
 */
package com.cytalia.estate.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cytalia.estate.AppTest;
import com.cytalia.estate.MainActivity;
import com.cytalia.estate.R;
import com.cytalia.estate.common.SessionManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PersonalCentreTest extends AppTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void guestPanelOpensLogin() {
		PersonalActivity p = start(PersonalActivity.class, new Intent());
		assertEquals("未登录", text(p, R.id.user_name));
		// A guest sees neither the customer label nor the logout button, only the appointment
		// label.
		assertEquals(View.GONE, p.findViewById(R.id.label_customer).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.log_out).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.label_appointment).getVisibility());

		// Tapping a personal entry while logged out starts the login screen.
		p.findViewById(R.id.personal_property).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void brokerSeesNameCompanyAndCounts() {
		login("broker", "123456");
		final PersonalActivity p = start(PersonalActivity.class, new Intent());
		assertEquals("张经纪", text(p, R.id.user_name));
		assertEquals("恒信地产", text(p, R.id.user_company));
		// the grab counts come only from the getCustomerCount reply
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(p, R.id.qiangke_info).startsWith("3人新增");
			}
		});
		// Once the wait ends the whole line is checked, including the successful-grab count.
		assertEquals("3人新增 2人抢客成功", text(p, R.id.qiangke_info));
		// The customer count and sales total are checked without a wait; they are already in place
		// when the grab counts have arrived.
		assertEquals("6个客户", text(p, R.id.customer_info));
		assertEquals("总销售额566万", text(p, R.id.result_info));
		// Logged in, the customer label replaces the appointment label.
		assertEquals(View.VISIBLE, p.findViewById(R.id.label_customer).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.label_appointment).getVisibility());
	}

	@Test
	public void logoutClearsSessionAndGoesToFirstTab() {
		// MainActivity is started first so the static tabHost exists for the last check.
		MainActivity main = start(MainActivity.class, new Intent());
		login("broker", "123456");
		main.findViewById(R.id.personal_button).performClick();
		// A separate controller gives a PersonalActivity whose lifecycle the test can pause and
		// resume.
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
		c.get().findViewById(R.id.log_out).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the positive button's logout work has run.
		shadowOf(Looper.getMainLooper()).idle();
		// The panel must redraw its guest state on resume, without being recreated.
		c.pause().resume();
		assertEquals("未登录", text(c.get(), R.id.user_name));

		assertFalse(SessionManager.getInstance(RuntimeEnvironment.getApplication()).isLogin());
		assertEquals("", SessionManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getSessionId());
		// Logout also sends MainActivity's static tabHost back to tab 0.
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
	}
}
