/*
 * Runs once per start: looks up the last known location and, if there is one and the network is
 * up, posts its latitude and longitude with the session id to addLocation. The service stops
 * itself either at once or when the reply comes back, whatever it holds. START_NOT_STICKY keeps
 * the system from restarting it after killing it.
 */
package com.cytalia.estate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.SessionManager;
import com.cytalia.estate.common.UrlGenerator;

/**
 * 上传经纪人位置：sends the last known location once after login, then stops.
 */
public class AddLocationSrvices extends Service implements OnHttpTaskExecuteListener {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Location location = getLastLocation();
		// No dialog context is set, so the handler shows no dialog for a service. Without a
		// network it would never call back, so that case stops at once too.
		HttpTaskHandler httpTaskHandler = new HttpTaskHandler(this);
		if (location == null || !httpTaskHandler.isNetworkConnected(this)) {
			stopSelf();
		} else {
			UrlGenerator url = new UrlGenerator("addLocation");
			url.setParameter("session_id", SessionManager.getInstance(this).getUserInfo().getSessionId());
			// Coordinates go as decimal text from String.valueOf, so 31.2304 is sent as "31.2304".
			url.setParameter("latitude", String.valueOf(location.getLatitude()));
			url.setParameter("longitude", String.valueOf(location.getLongitude()));
			httpTaskHandler.setHttpMethod("post");
			httpTaskHandler.execute(url);
		}
		return START_NOT_STICKY;
	}

	/**
	 * The last known location of any enabled provider, or null (none yet, or no permission).
	 */
	private Location getLastLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are tried, in the order the manager lists them; the first one
			// with a fix wins, however old that fix is.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult result) {
		stopSelf();
	}
}
