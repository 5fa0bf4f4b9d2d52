/*
 * Checks that logging in starts the location upload service, and that the service sends at most
 * the last known GPS fix before stopping itself. The service is built twice from the same start
 * Intent. In the first run no fix is known, and it must stop without sending anything. In the
 * second run a fix is set, and the backend's first broker must end up with exactly one location
 * holding those coordinates.
 */
package com.cytalia.estate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.cytalia.estate.AppTest;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends AppTest {

	static JSONArray locations() throws Exception {
		return backendState().getJSONArray("brokers").getJSONObject(0).getJSONArray("locations");
	}

	@Test
	public void loginUploadsTheLastKnownLocationOnceAndStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The fine-location permission is granted before login so the service's location reads are
		// allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		login("broker", "123456");
		// Login itself must start the service; the test only picks up the Intent it queued.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AddLocationSrvices.class.getName(), started.getComponent().getClassName());

		// no location known yet: nothing to send
		AddLocationSrvices none = Robolectric.buildService(AddLocationSrvices.class, started).create().startCommand(0, 1).get();
		// With no fix known the service stops itself; the single-location assert below shows that
		// this run sent nothing.
		assertTrue(shadowOf(none).isStoppedBySelf());

		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2771);
		here.setLongitude(120.1302);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// startId 2 stands for a second start of the same service, this time with a fix available.
		final AddLocationSrvices s = Robolectric.buildService(AddLocationSrvices.class, started).create().startCommand(0, 2).get();
		// The upload completes asynchronously, so the test waits for the service to stop itself
		// before reading server state.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(s).isStoppedBySelf();
			}
		});
		// Exactly one entry: the first run added none and this run added one.
		assertEquals(1, locations().length());
		// Coordinates come back as strings equal to the decimal text set above.
		assertEquals("30.2771", locations().getJSONObject(0).getString("latitude"));
		assertEquals("120.1302", locations().getJSONObject(0).getString("longitude"));
	}
}
