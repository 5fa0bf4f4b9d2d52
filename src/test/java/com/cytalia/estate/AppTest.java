/*
 * Shared base for the Robolectric screen tests. A class-level hook resolves the backend host and
 * launches the Python stub server only if nothing already listens on port 80. Each test begins by
 * posting /__reset and ends by nulling the app's singleton instances. Tests drive activities
 * through start and login and read what the app sent through backendState. They block on the
 * waitFor helpers, which pump the main looper until a condition holds or 15 seconds pass.
 */
package com.cytalia.estate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cytalia.estate.common.DatabaseHelper;
import com.cytalia.estate.common.SessionManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the screen tests: the app runs in Robolectric against the backend stand-in in
 * stubs/backend, which is started here when nothing answers on port 80 and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Base for every call() URL; its host must resolve to the same address as ip for the reset and
	 * state requests to reach the server.
	 */
	protected static final String BACKEND = "http://www.property-app.example";
	/**
	 * Child process started by startBackend; it stays null when a server was already answering.
	 */
	private static Process server;

	/** The address the hosts file gives the backend's name: 127.0.0.1 in stubs/hosts. */
	private static String ip;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Resolved once, so the server binds to the same address that answers() probes and that
		// the app's URLs reach.
		ip = InetAddress.getByName("www.property-app.example").getHostAddress();
		if (answers()) {
			return;
		}
		// inheritIO sends the server's output to the test run's console; --host binds it to the
		// resolved address.
		server = new ProcessBuilder("python3", "stubs/backend/server.py", "--quiet", "--host", ip).inheritIO().start();
		// No @AfterClass stops the server, so it lives until the JVM exits and later test classes
		// find it already answering.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.destroy();
			}
		});
		// Polls up to 100 times at 100 ms, about 10 seconds; if it still does not answer, this
		// falls through and the first reset call fails.
		for (int i = 0; i < 100 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean answers() {
		try {
			// Any successful TCP connect counts as answering, and any exception as not.
			new Socket(ip, 80).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Before
	public void resetBackend() throws Exception {
		call("POST", "/__reset");
	}

	/** The app keeps its session and database in singletons, which outlive a test's application. */
	@After
	public void forgetSingletons() throws Exception {
		// Every declared field whose type is the class itself is set to null through reflection;
		// set(null, null) targets static fields, so the next test's accessors build fresh
		// instances.
		for (Class<?> c : new Class<?>[] { SessionManager.class, DatabaseHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** The stand-in's whole state, as a test sees what the app sent. */
	protected static JSONObject backendState() throws Exception {
		return new JSONObject(call("GET", "/__state"));
	}

	protected static String call(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
		c.setRequestMethod(method);
		// setDoOutput is required before getOutputStream; closing the stream unwritten sends an
		// empty POST body.
		if (method.equals("POST")) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.close();
		}
		// HttpURLConnection throws on an error status here, so a failing stub call fails the test.
		InputStream in = c.getInputStream();
		// The \A delimiter makes next() return the whole stream as one token; an empty body has no
		// token, hence the "" branch.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}

	/** Logs the broker in through the app's own login screen. */
	protected static void login(String user, String password) {
		// setup() takes the activity through create, start and resume so its views exist before
		// typing.
		Activity login = Robolectric.buildActivity(com.cytalia.estate.personal.LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.username)).setText(user);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		final Activity l = login;
		// Success shows as the login screen finishing, failure as any toast appearing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Sets only the component, so an intent captured from another activity keeps its extras
		// and flags.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		return c.get();
	}

	/** Runs the main looper while the app's requests and image loads go on, until done says so. */
	protected static void waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!done.call()) {
				// AssertionError is an Error, so it passes both catch blocks below unchanged.
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
				// The sleep gives background threads time to progress; idle() then runs queued
				// main-thread work such as AsyncTask onPostExecute.
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static void waitForRows(final AdapterView<?> list, final int rows) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A missing adapter counts as not ready; more rows than asked also satisfy the
				// wait.
				return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
			}
		});
	}

	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Comparing from the expected text keeps a null latest toast from throwing.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitForView(final Activity a, final int id, final int visibility) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				return v != null && v.getVisibility() == visibility;
			}
		});
	}

	protected static void waitForDialog() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A dialog that was created but already dismissed does not end the wait.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Takes the network away: the active network and the mobile one (Wi-Fi is already off). */
	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Utils.netWorkConn reports false.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}
}
