// Stand-in for AMap's MarkerOptions: a builder whose setters return this; position and title are
// kept, the other options have no effect on the stand-in map.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/**
	 * The snippet is dropped here; AMap shows it in the marker's info window beneath the title.
	 */
	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions period(int period) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
