// Stand-in for AMap's BitmapDescriptorFactory: default marker icons by hue (degrees on the colour wheel).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;
	public static final float HUE_YELLOW = 60.0f;

	/**
	 * The hue is ignored here; AMap returns a default marker tinted to that hue.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
