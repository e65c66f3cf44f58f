// Stand-in for the Google Maps add-on, which no registry serves: turns the map view's pixels
// into points, in Web Mercator with 256-pixel tiles, the view's centre being the map's centre.
package com.google.android.maps;

/**
 * Has only fromPixels, lacking the add-on's toPixels and metersToEquatorPixels.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		MapController c = mapView.getController();
		double world = 256.0 * (1 << c.zoom);
		double lat = Math.toRadians(c.center.getLatitudeE6() / 1E6);
		double cx = (c.center.getLongitudeE6() / 1E6 + 180) / 360 * world;
		double cy = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
		double px = cx + x - mapView.getWidth() / 2;
		double py = cy + y - mapView.getHeight() / 2;
		double lon = px / world * 360 - 180;
		lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
