/*
 * Map marker for one wake-up point, pairing its microdegree GeoPoint with a Location in degrees
 * and holding the last measured distance to the device.
 */
package wake.up.gps;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class AlarmOverlayItem extends OverlayItem {

	/**
	 * Whole meters from the latest fix; stays 0 until PointsItemizedOverlay.withInAnyLocation sets
	 * it.
	 */
	private int distance = 0;
	private Location location = new Location(LocationManager.GPS_PROVIDER);
	
	public AlarmOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
		// Microdegrees to degrees, e.g. 47500000 / 1E6 = 47.5.
		this.location.setLatitude(point.getLatitudeE6()/1E6);
		this.location.setLongitude(point.getLongitudeE6()/1E6);
	}
	
	public Location getLocation() {
		return this.location;
	}
	
	public int getDistance() {
		return this.distance;
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}

}
