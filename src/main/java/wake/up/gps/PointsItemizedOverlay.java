/*
 * Overlay of up to five alarm points placed by short taps on the map. A tap becomes a GeoPoint
 * through the projection given by setProjection; taps past the limit show a toast.
 * withInAnyLocation measures every point against a fix, storing each distance for display, and
 * reports whether any is in range.
 */
package wake.up.gps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class PointsItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	ArrayList<AlarmOverlayItem> points = new ArrayList<AlarmOverlayItem>();
	Projection projection;
	
	static final byte max_points = 5;
	static final byte click_ms = 100;
	Toast maxPointsCount;
	
	public PointsItemizedOverlay(Context context, Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		this.maxPointsCount = Toast.makeText(context, Html.fromHtml("Maximum <u>"+ max_points+"pont</u> helyezhető el!"), 1000);
		populate();
	}

	public void addOverlayItem(AlarmOverlayItem item) {
		this.points.add(item);
		// populate must follow each list change so the map rereads size and createItem.
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return this.points.get(i);
	}

	@Override
	public int size() {
		return this.points.size();
	}

	public AlarmOverlayItem getAlarmOverlayItem(int i) {
		return this.points.get(i);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		
		// A tap is a release under 100 ms after the press: down at 1000 ms and up at 1080 adds a
		// point; a 150 ms press adds none.
		if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < click_ms && this.projection!=null) {
			if (this.points.size() < max_points) {
				GeoPoint p = this.projection.fromPixels((int)event.getX(), (int)event.getY());
				this.addOverlayItem(new AlarmOverlayItem(p, null, null));
			}
			else 
				this.maxPointsCount.show();
		}
		
		// Passed on in every case so the map still pans.
		return super.onTouchEvent(event, mapView);
	}

	
	public boolean withInAnyLocation(Location from, int meter) {
		boolean within = false;
		for (AlarmOverlayItem aoi : this.points) {
			// Truncated to whole meters; every point is measured, even after one inside the range.
			aoi.setDistance((int)aoi.getLocation().distanceTo(from));
			// Strictly below the range: with 50, 49.9 m truncates to 49 and triggers; 50.3 m
			// becomes 50 and does not.
			if (aoi.getDistance() < meter)
				within = true;
		}
		return within;
	}
	
	public void setProjection(Projection projection) {
		this.projection = projection;	
	}

	
}
