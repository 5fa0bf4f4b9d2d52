// Stand-in for AMap's Marker: a marker placed on the stand-in map, read back by its position and title.
package com.amap.api.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}
}
