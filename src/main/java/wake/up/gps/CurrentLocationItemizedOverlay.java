/*
 * Overlay showing at most one marker for the device's latest position, plus a sliding window of
 * recent speeds whose mean MainActivity uses for display and arrival estimates.
 */
package wake.up.gps;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class CurrentLocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	OverlayItem item = null;
	static final byte avg_items_count = 5;
	ArrayList<Float> speeds = new ArrayList<Float>();
	
	public CurrentLocationItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		populate();
	}

	public void setItem(OverlayItem item) {
		this.item = item;
		populate();
	}
	
	public void addSpeed(float meter_per_sec) {
		this.speeds.add(meter_per_sec);
		// Only the last avg_items_count speeds are kept.
		if (this.speeds.size() > avg_items_count)
			this.speeds.remove(0);
	}
	
	/**
	 * With no speeds yet this is 0/0, so NaN, which MainActivity rounds or filters to 0.
	 */
	public float getAvgSpeed() {
		float avg = 0;
		for (float s : this.speeds) {
			avg += s;
		}
		return avg / this.speeds.size();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return item;
	}

	@Override
	public int size() {
		// Zero until setItem is called, so the map draws no marker before the first fix.
		return (item == null?0:1);
	}
}
