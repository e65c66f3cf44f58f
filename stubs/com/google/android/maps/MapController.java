// Stand-in for the Google Maps add-on, which no registry serves: the map's centre and zoom.
package com.google.android.maps;

/**
 * Only records centre and zoom, which Projection reads.
 */
public class MapController {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/** Moves the centre at once; there is no animation. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
