// Stand-in for the Google Maps add-on, which no registry serves: a marked point of an overlay.
package com.google.android.maps;

/**
 * Drops title and snippet, unlike the add-on.
 */
public class OverlayItem {

	protected final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}
}
