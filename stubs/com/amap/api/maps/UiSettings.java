// Stand-in for AMap's map UI settings: the stand-in map has no compass or gestures, so the setters do nothing.
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
