// Stand-in for the Google Maps add-on, which no registry serves: a layer over the map.
package com.google.android.maps;

import android.view.MotionEvent;

/**
 * Layers get touches through MapView.
 */
public abstract class Overlay {

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
