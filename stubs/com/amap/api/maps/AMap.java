// Stand-in for AMap's map controller: nothing is drawn; it keeps the camera position it was moved
// to and the markers it was given, so they can be read back.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	private UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition;
	private List<Marker> markers = new ArrayList<Marker>();

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Moves the camera at once; the duration is ignored and the callback, if any, is told it finished.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		cameraPosition = update.cameraPosition;
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns every marker ever added, as the live list, whereas AMap returns only the markers
	 * inside the current screen area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return markers;
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
