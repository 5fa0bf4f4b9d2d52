// Stand-in for AMap's 3D MapView: the real renderer needs native libraries and is not rebuilt here.
// It draws a plain background and hands out one AMap that remembers its camera and markers.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private AMap map = new AMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC));
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC));
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Empty here; AMap's MapView needs these lifecycle calls forwarded to render and free
	 * resources.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
